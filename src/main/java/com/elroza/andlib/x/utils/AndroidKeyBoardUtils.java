/*
 * Watches global layout passes of the activity's content child and measures the window's visible
 * display frame after each pass. It resizes that child to the visible height and reports keyboard
 * show or hide to a listener by comparing each height with the previous one. Create an instance,
 * set the listener, then call start; stop detaches the layout listener, and release also clears
 * the activity reference. The activity is held weakly, and layout callbacks return early once it
 * is gone.
 */
package com.elroza.andlib.x.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * 键盘处理工具类，用于监听键盘位置变化，
 * 常用方法：{@code #setSoftKeyboardListener()}可以获取弹出打开键盘的事件
 *
 */
public final class AndroidKeyBoardUtils {

    private static final String TAG = "AndroidKeyBoardTool";
    private WeakReference<Activity> activityRef;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int lastContentHeight;
    private boolean fullScreen;
    private SoftKeyboardListener listener;

    private AndroidKeyBoardUtils(Activity activity, boolean fullScreen) {
        activityRef = new WeakReference<>(activity);
        this.fullScreen = fullScreen;
        // Needs activityRef set first; field initializers such as layoutListener have already run
        // by this point.
        initContentView();
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            onGlobalLayoutChanged();
        }
    };

    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int offset;
        if (this.fullScreen) {
            offset = 0;
        } else {
            // Example: a frame with top 72 and bottom 2000 gives 1928 when not fullScreen and 2000
            // in fullScreen mode, where top is not subtracted.
            offset = rect.top;
        }
        return rect.bottom - offset;
    }

    private void initContentView() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // Expects android.R.id.content to be a FrameLayout whose first child has
        // FrameLayout.LayoutParams. If the activity is already gone, contentView stays null and
        // start and stop do nothing.
        FrameLayout content = (FrameLayout) activityRef.get().findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void onGlobalLayoutChanged() {
        int h = getVisibleHeight();
        if (h != lastContentHeight) {
            contentLayoutParams.height = h;
            contentView.requestLayout();
            if (listener != null) {
                // 可视高度增大, 键盘切换隐藏状态
                if (h > lastContentHeight && lastContentHeight > 0) {
                    listener.onSoftKeyboardHide();
                } else if (h < lastContentHeight) {
                    // 可视高度减小, 键盘切换为可视状态
                    listener.onSoftKeyboardShow();
                }
            }
            lastContentHeight = h;
        }
    }

    private void addLayoutListener() {
        if (contentView != null) {
            // Removing before adding means repeated start calls leave only one registration.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void removeLayoutListener() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void start() {
        addLayoutListener();
    }

    public void setSoftKeyboardListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }


    public void stop() {
        removeLayoutListener();
    }

    public static AndroidKeyBoardUtils create(Activity activity) {
        // Defaults to fullScreen, so the frame's top offset is not subtracted.
        return new AndroidKeyBoardUtils(activity, true);
    }

    public static AndroidKeyBoardUtils create(Activity activity, boolean fullScreen) {
        return new AndroidKeyBoardUtils(activity, fullScreen);
    }

    public void release() {
        stop();
        if (activityRef != null) {
            activityRef.clear();
        }
    }


    public interface SoftKeyboardListener {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }
}
