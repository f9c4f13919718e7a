/*
 * Shows a strip of swipeable images on a ViewPager that the layout creates and fills itself.
 * setViewUrls copies the urls into the list that BannerAdapter reads, then rebuilds every page;
 * each page is an ImageView loaded by Glide. Autoplay is a Runnable that posts itself again:
 * setAutoPlay allows it and startAutoPlay posts it, which also happens on attach. stopAutoPlay
 * clears the playing flag and removes it, and runs on detach or when autoplay is turned off.
 */
package com.peltavan.loan.base.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.peltavan.loan.base.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image url, optional autoplay, and a click listener that gets the
 * page's index in the url list.
 */
public class BannerLayout extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 3000L;

    private final ViewPager pager;
    private final List<String> urls = new ArrayList<>();
    private boolean autoPlay;
    /**
     * True from startAutoPlay until stopAutoPlay; it keeps startAutoPlay from posting a second
     * copy of the loop.
     */
    private boolean playing;
    private OnBannerItemClickListener listener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!playing || urls.size() < 2) {
                return;
            }
            // The index wraps, so with 3 urls page 2 moves to page 0. The runnable then posts
            // itself again, so it repeats every AUTO_PLAY_INTERVAL until it is removed or finds
            // fewer than two urls.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new BannerAdapter());
    }

    public void setViewUrls(List<String> viewUrls) {
        urls.clear();
        if (viewUrls != null) {
            urls.addAll(viewUrls);
        }
        // Because getItemPosition answers POSITION_NONE, the pager drops and rebuilds every page,
        // and then jumps back to the first page without animation.
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) {
            stopAutoPlay();
        }
    }

    /**
     * Moves to the next page every 3 s, wrapping round, while autoplay is on.
     */
    public void startAutoPlay() {
        // Nothing happens until setAutoPlay(true). The playing check stops a second call from
        // scheduling a second loop, which would double the paging speed.
        if (!autoPlay || playing) {
            return;
        }
        playing = true;
        postDelayed(nextPage, AUTO_PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(nextPage);
    }

    /**
     * A list that re-attaches its header detaches the banner for a moment; autoplay goes on after.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder colour stays in sight behind the image until Glide has put the
            // picture in.
            imageView.setBackgroundResource(R.color.baselib_banner_placeholder);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the page this view was built for, so it is the page's index
                        // in urls.
                        listener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView);
            Glide.with(imageView).load(urls.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Rebuilds every page when the url list changes.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
