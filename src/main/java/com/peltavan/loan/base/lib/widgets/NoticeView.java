package com.peltavan.loan.base.lib.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line notice ticker: shows each text of the source in turn, sliding the next one in from
 * below every few seconds.
 */
public class NoticeView extends AppCompatTextView {

    private static final long INTERVAL = 3000L;

    private final List<String> source = new ArrayList<>();
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (source.isEmpty()) {
                return;
            }
            index = (index + 1) % source.size();
            showCurrent(true);
            postDelayed(this, INTERVAL);
        }
    };

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTextSource(List<String> texts) {
        source.clear();
        if (texts != null) {
            source.addAll(texts);
        }
    }

    /**
     * Shows the first text again and restarts the timer (it only runs for two texts or more).
     */
    public void restart() {
        stopTimer();
        index = 0;
        showCurrent(false);
        if (source.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    public void stopTimer() {
        removeCallbacks(next);
    }

    /**
     * Stops for good: the timer and the texts.
     */
    public void stop() {
        stopTimer();
        source.clear();
    }

    /**
     * A list that re-attaches its header detaches the notice for a moment; the texts go on moving.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (source.size() > 1) {
            stopTimer();
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    private void showCurrent(boolean animate) {
        setText(source.isEmpty() ? null : source.get(index));
        if (animate) {
            Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            in.setDuration(300);
            startAnimation(in);
        }
    }
}
