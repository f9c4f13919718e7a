// Stand-in for the aigestudio WheelPicker (com.aigestudio.wheelpicker.WheelPicker), written from this app's
// callers (base.lib widgets WheelPickerDialog / WheelPickerDateDialog).
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items (each shown by its toString()): the item in the middle is the current one.
 * Dragging turns the wheel, a fling turns it on and slows down, and the wheel always comes to rest with
 * an item in the middle; then the listeners hear onWheelSelected and onItemSelected for it.
 * {@link #setSelectedItemPosition(int, boolean)} moves to an item, at once or turning there.
 */
public class WheelPicker extends View {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    /**
     * Seven rows are shown, fixed in this stub, while the library lets callers change the count
     * with setVisibleItemCount.
     */
    private static final int VISIBLE_ITEM_COUNT = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private final int maximumFlingVelocity;
    private final int itemSpace;
    private VelocityTracker tracker;

    private List<?> data = new ArrayList<>();
    private int itemHeight;
    /** Item i sits in the middle when scrollOffset == -i * itemHeight. */
    private int scrollOffset;
    private int currentItemPosition;
    private int state = SCROLL_STATE_IDLE;
    private float downY;
    private float lastY;
    private boolean dragging;

    private OnItemSelectedListener onItemSelectedListener;
    private OnWheelChangeListener onWheelChangeListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrY();
                notifyScrolled();
                invalidate();
                handler.postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF333333);
        setItemTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    /**
     * New items; the current position stays where it was, within the new range.
     */
    public void setData(List data) {
        this.data = data == null ? new ArrayList<>() : data;
        scroller.abortAnimation();
        handler.removeCallbacks(turn);
        state = SCROLL_STATE_IDLE;
        currentItemPosition = clamp(currentItemPosition);
        scrollOffset = -currentItemPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Moves to the item: at once (no callbacks), or animated, turning there and then reporting it like
     * a wheel turned by hand. Positions out of range go to the nearest end.
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        position = clamp(position);
        scroller.abortAnimation();
        handler.removeCallbacks(turn);
        if (animated) {
            scroller.startScroll(0, scrollOffset, 0, -position * itemHeight - scrollOffset);
            changeState(SCROLL_STATE_SCROLLING);
            handler.post(turn);
        } else {
            state = SCROLL_STATE_IDLE;
            currentItemPosition = position;
            scrollOffset = -position * itemHeight;
            invalidate();
        }
    }

    /**
     * The item in the middle once the wheel came to rest.
     */
    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setItemTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        itemHeight = (int) Math.ceil(metrics.descent - metrics.ascent) + itemSpace;
        scrollOffset = -currentItemPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.onWheelChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(widest) + 2 * itemSpace + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty() || itemHeight == 0) {
            return;
        }
        int top = getPaddingTop();
        int centerY = top + (getHeight() - top - getPaddingBottom()) / 2;
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int color = paint.getColor();
        int alpha = paint.getAlpha();
        // the selection window: a thin line above and below the middle item
        paint.setAlpha(alpha / 4);
        canvas.drawRect(getPaddingLeft(), centerY - itemHeight / 2f - 1, getWidth() - getPaddingRight(),
                centerY - itemHeight / 2f, paint);
        canvas.drawRect(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY + itemHeight / 2f + 1, paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        int half = VISIBLE_ITEM_COUNT / 2 + 1;
        int middle = Math.round(-scrollOffset / (float) itemHeight);
        for (int i = Math.max(0, middle - half); i <= Math.min(data.size() - 1, middle + half); i++) {
            float y = centerY + i * itemHeight + scrollOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * half));
            // the middle item in full, the others fading towards the edges
            paint.setAlpha((int) (alpha * (1f - 0.8f * distance)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baselineShift, paint);
        }
        paint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.abortAnimation();
                handler.removeCallbacks(turn);
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    changeState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    scrollOffset = Math.max(minOffset(), Math.min(0, scrollOffset + (int) (event.getY() - lastY)));
                    notifyScrolled();
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                tracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                int velocity = (int) tracker.getYVelocity();
                if (!dragging) {
                    performClick();
                }
                if (dragging && Math.abs(velocity) > minimumFlingVelocity) {
                    scroller.fling(0, scrollOffset, 0, velocity, 0, 0, minOffset(), 0);
                    scroller.setFinalY(aligned(scroller.getFinalY()));
                    changeState(SCROLL_STATE_SCROLLING);
                    handler.post(turn);
                } else if (dragging || state != SCROLL_STATE_IDLE) {
                    // a tap on a wheel at rest changes nothing
                    settle();
                }
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseTracker();
                settle();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    /**
     * Turns to the nearest item when between two, else reports the item in the middle.
     */
    private void settle() {
        int target = aligned(scrollOffset);
        if (target != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 200);
            changeState(SCROLL_STATE_SCROLLING);
            handler.post(turn);
            return;
        }
        currentItemPosition = itemHeight == 0 ? 0 : clamp(-scrollOffset / itemHeight);
        changeState(SCROLL_STATE_IDLE);
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelSelected(currentItemPosition);
        }
        if (onItemSelectedListener != null && !data.isEmpty()) {
            onItemSelectedListener.onItemSelected(this, data.get(currentItemPosition), currentItemPosition);
        }
    }

    private int aligned(int offset) {
        if (itemHeight == 0) {
            return 0;
        }
        return -clamp(Math.round(-offset / (float) itemHeight)) * itemHeight;
    }

    /**
     * Positions stop at both ends here, so this stub's wheel never wraps round, whereas the
     * library's wheel can be made cyclic with setCyclic.
     */
    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private int minOffset() {
        return -(data.size() - 1) * itemHeight;
    }

    private void changeState(int newState) {
        if (state != newState) {
            state = newState;
            if (onWheelChangeListener != null) {
                onWheelChangeListener.onWheelScrollStateChanged(newState);
            }
        }
    }

    private void notifyScrolled() {
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelScrolled(scrollOffset);
        }
    }

    private void releaseTracker() {
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        /** The wheel turned; offset is its scroll offset in pixels. */
        void onWheelScrolled(int offset);

        /** The wheel came to rest on this position. */
        void onWheelSelected(int position);

        /** One of the SCROLL_STATE_* values. */
        void onWheelScrollStateChanged(int state);
    }
}
