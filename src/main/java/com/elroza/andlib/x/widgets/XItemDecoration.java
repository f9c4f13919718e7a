/*
 * Draws a divider below each RecyclerView item, with a separate drawable for the last item. Each
 * drawable keeps its height as the bottom of its bounds, with zeros elsewhere. getItemOffsets
 * reads that height through getBounds().height() to reserve space under the item, and onDraw
 * paints into that space. Both methods skip excluded adapter positions. Both give the last
 * position the last divider when drawLast is set and nothing when it is not.
 */
package com.elroza.andlib.x.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single theme attribute read at index 0 when no drawable id is given.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.divider};

    private Drawable divider;
    /**
     * Default of 1 pixel, which the constructors copy into the last and first heights.
     */
    private int dividerHeight = 1;

    //最后一条分割线
    private Drawable lastDivider;
    private int lastDividerHeight;

    //第一条分割线
    private Drawable firstDivider;
    private int firstDividerHeight;

    //是否绘制最后一条分割线
    private boolean drawLast;

    //左右两侧的内缩距离
    private int insetStart, insetEnd;

    //存放不需要绘制分割线的位置
    private List<Integer> excludedPositions;

    public XItemDecoration(Context context) {
        // Heights are copied from dividerHeight now. A later setDividerHeight changes only the
        // normal divider. The drawable-id constructor with no id takes the theme's divider.
        this(context, 0);
    }

    /**
     * Three separate ColorDrawables, so resetting one's bounds in onDraw leaves the others alone.
     * firstDivider takes lastDividerHeight, which equals firstDividerHeight here, both 1.
     */
    public XItemDecoration(@ColorInt final int color) {
        this.lastDividerHeight = this.dividerHeight;
        this.firstDividerHeight = this.lastDividerHeight;
        this.excludedPositions = new ArrayList<>(0);

        this.divider = new ColorDrawable(color);
        this.lastDivider = new ColorDrawable(color);
        this.firstDivider = new ColorDrawable(color);

        divider.setBounds(0, 0, 0, this.dividerHeight);
        lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        firstDivider.setBounds(0, 0, 0, this.lastDividerHeight);
    }

    /**
     * Each getDrawable call returns its own instance, so each drawable keeps its own bounds.
     */
    public XItemDecoration(@NonNull Context context, @DrawableRes final int dividerDrawableId) {
        this.lastDividerHeight = this.dividerHeight;
        this.firstDividerHeight = this.lastDividerHeight;
        this.excludedPositions = new ArrayList<>(0);

        if (dividerDrawableId != 0) {
            //noinspection ConstantConditions
            this.divider = ContextCompat.getDrawable(context, dividerDrawableId);
            //noinspection ConstantConditions
            this.lastDivider = ContextCompat.getDrawable(context, dividerDrawableId);
            //noinspection ConstantConditions
            this.firstDivider = ContextCompat.getDrawable(context, dividerDrawableId);
        } else {
            // 固定为系统样式
            //noinspection ConstantConditions
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            // A theme with no divider attribute yields null here, and the null checks below then
            // skip setBounds.
            this.divider = a.getDrawable(0);
            this.lastDivider = a.getDrawable(0);
            this.firstDivider = a.getDrawable(0);
            a.recycle();
        }

        if (null != this.divider) {
            this.divider.setBounds(0, 0, 0, this.dividerHeight);
        }
        if (null != this.lastDivider) {
            this.lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        }
        if (null != this.firstDivider) {
            this.firstDivider.setBounds(0, 0, 0, this.firstDividerHeight);
        }
    }

    /**
     * contains autoboxes pos and compares by value, so 3 matches an added Integer 3. An empty list
     * excludes nothing.
     */
    private boolean isNotExcluded(int pos) {
        return null == this.excludedPositions || this.excludedPositions.isEmpty() || !this.excludedPositions.contains(pos);
    }

    /**
     * An empty call changes nothing, and duplicates behave like a single entry.
     */
    public XItemDecoration addExcludedPositions(Integer... pos) {
        if (pos.length > 0) {
            this.excludedPositions.addAll(Arrays.asList(pos));
        }
        return this;
    }

    public XItemDecoration setLastDivider(Drawable drawable) {
        this.lastDivider = drawable;
        if (null != this.lastDivider) {
            this.lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        }
        return this;
    }

    public XItemDecoration setLastDividerColor(@ColorInt final int color) {
        this.lastDivider = new ColorDrawable(color);
        this.lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        return this;
    }

    /**
     * The height is stored even when lastDivider is null, so a drawable set later picks it up.
     */
    public XItemDecoration setLastDividerHeight(int height) {
        this.lastDividerHeight = height;
        if (null != this.lastDivider) {
            this.lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        }
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int position = parent.getChildAdapterPosition(view);
        int adapterItemsCount = 0;
        if (null != parent.getAdapter()) {
            adapterItemsCount = parent.getAdapter().getItemCount();
        }
        if (isNotExcluded(position)) {
            // With drawLast on, the normal height is set first and then replaced for the last
            // item. For example, with 5 items position 4 gets the last divider's height and
            // position 2 gets the normal height.
            if (this.drawLast) {
                outRect.set(0, 0, 0, this.divider.getBounds().height());
                // The prefix decrement turns the count into the last index, so with 5 items it
                // compares against 4. With no adapter it becomes -1.
                if (position == --adapterItemsCount) {
                    outRect.set(0, 0, 0, this.lastDivider.getBounds().height());
                }
            } else {
                // With drawLast off, the last item gets no bottom space, which matches onDraw
                // skipping it.
                if (position != --adapterItemsCount) {
                    outRect.set(0, 0, 0, this.divider.getBounds().height());
                }
            }
        }
    }

    /**
     * 绘制分割线
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        //由于这里还会去调用 outRect.set() 精确的设置上下左右的偏移量，所以这里可以不用管上下左右
        //平移两个侧边的拐角
        final int left = parent.getPaddingLeft() + this.insetStart,
                right = parent.getWidth() - parent.getPaddingRight() - this.insetEnd;
        // If the divider is null, getItemOffsets and onDraw would fail on getBounds(), so the
        // theme must supply a divider or one must be set.
        int childCount = parent.getChildCount();
        // Positions are adapter positions, as in getItemOffsets, so scrolling does not move the
        // excluded and last dividers. Without drawLast the last item gets none.
        final int lastPosition = parent.getAdapter() == null ? -1 : parent.getAdapter().getItemCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            // Matches getItemOffsets: excluded positions are skipped, and so is the last position
            // when drawLast is off.
            if (isNotExcluded(position) && (this.drawLast || position != lastPosition)) {
                // The divider starts below the child's bottom margin, inside the space
                // getItemOffsets reserved. For example, a bottom of 200 and a margin of 8 with
                // height 2 paint rows 208 to 210.
                final int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                final int bottom = this.divider.getBounds().height() + top;
                //if current is the last item,then load the last divider
                if (position == lastPosition) {
                    final int lastBottom = this.lastDivider.getBounds().height() + top;
                    // The new bounds keep bottom minus top equal to the old height, so
                    // getBounds().height() stays valid for later calls.
                    this.lastDivider.setBounds(left, top, right, lastBottom);
                    this.lastDivider.draw(c);
                } else {
                    this.divider.setBounds(left, top, right, bottom);
                    this.divider.draw(c);
                }
            }
        }
    }

    public XItemDecoration setDrawLast(final boolean draw) {
        this.drawLast = draw;
        return this;
    }

    public XItemDecoration setDivider(Drawable divider) {
        this.divider = divider;
        if (null != this.divider) {
            this.divider.setBounds(0, 0, 0, this.dividerHeight);
        }
        return this;
    }

    /**
     * Changes only the normal divider; the last and first heights keep their own values.
     */
    public XItemDecoration setDividerHeight(int height) {
        this.dividerHeight = height;
        if (null != this.divider) {
            this.divider.setBounds(0, 0, 0, this.dividerHeight);
        }
        return this;
    }

    public XItemDecoration setDividerColor(@ColorInt final int dividerColor) {
        this.divider = new ColorDrawable(dividerColor);
        this.divider.setBounds(0, 0, 0, this.dividerHeight);
        return this;
    }

    /**
     * insetStart is always added to the left edge and insetEnd to the right. Only the drawn width
     * shrinks; the reserved offsets do not change.
     */
    public XItemDecoration setInsets(int insetStart, int insetEnd) {
        this.insetStart = insetStart;
        this.insetEnd = insetEnd;
        return this;
    }

}
