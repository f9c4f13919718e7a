/*
 * Builds or reuses the view that NiceLoading shows for a state. bindStateView picks by state:
 * loading and content get an empty hidden View, title and empty get a retry view from retryView,
 * and any other state gets null. A convertView is reused only when its tag holds the same state,
 * which isFor checks.
 */
package com.peltavan.loan.base.lib.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elroza.andlib.x.widgets.NiceLoading;
import com.peltavan.loan.base.lib.R;

/**
 * The app's views for NiceLoading states. Loading and content leave the screen's own content in
 * sight (the screens show a loading dialog and call showContent() once loaded); the title state
 * shows the holder's title as a retry button, the empty state its empty text; a click on either
 * runs the holder's retry action.
 */
public final class NiceLoadingAdapterView {

    private NiceLoadingAdapterView() {
    }

    public static View bindStateView(NiceLoading.Holder holder, View convertView, int state) {
        switch (state) {
            case NiceLoading.STATE_LOADING:
            case NiceLoading.STATE_CONTENT:
                if (!isFor(convertView, state)) {
                    convertView = new View(holder.getContext());
                    convertView.setTag(state);
                }
                convertView.setVisibility(View.GONE);
                return convertView;
            case NiceLoading.STATE_TITLE:
                CharSequence title = holder.getTitle();
                return retryView(holder, convertView, state,
                        title != null ? title : holder.getContext().getString(R.string.baselib_state_retry));
            case NiceLoading.STATE_EMPTY:
                CharSequence empty = holder.getEmptyText();
                return retryView(holder, convertView, state,
                        empty != null ? empty : holder.getContext().getString(R.string.baselib_state_empty));
            default:
                return null;
        }
    }

    private static boolean isFor(View view, int state) {
        // Tags are boxed Integers, so equals is used rather than ==. A view with no tag, or with
        // another state's tag, is not reused.
        return view != null && Integer.valueOf(state).equals(view.getTag());
    }

    private static View retryView(final NiceLoading.Holder holder, View convertView, int state, CharSequence text) {
        TextView button;
        if (isFor(convertView, state)) {
            // A matching view was built by this method, so its first child is the button TextView.
            button = (TextView) ((FrameLayout) convertView).getChildAt(0);
        } else {
            Context context = holder.getContext();
            FrameLayout root = new FrameLayout(context);
            root.setTag(state);
            root.setBackgroundResource(R.color.baselib_white);
            button = new TextView(context);
            // Padding is 12 dp top and bottom and 24 dp at the sides, in pixels: at density 3.0
            // that is 36 px and 72 px.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            button.setPadding(padding * 2, padding, padding * 2, padding);
            button.setTextColor(context.getResources().getColor(R.color.baselib_accent));
            root.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            convertView = root;
        }
        button.setText(text);
        // The listener is set on every bind, reused view or not, and looks up the holder's retry
        // action only when clicked, so a later change to that action is picked up.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable retry = holder.getRetryAction();
                if (retry != null) {
                    retry.run();
                }
            }
        });
        return convertView;
    }
}
