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

/**
 * <p>
 * Bottom divider decoration for RecyclerView.
 * The divider, first divider and last divider can each be given a drawable or color and a height;
 * left and right insets and positions without a divider can also be set.
 * </p>
 */
public class RvDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The theme attribute read when no color or drawable is given.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.divider};

    private Drawable divider;
    /**
     * Default thickness in pixels. The constructors copy it into the first and last heights, so a
     * later setDividerHeight changes only the normal divider.
     */
    private int dividerHeight = 1;

    private Drawable lastDivider;
    private int lastDividerHeight;

    private Drawable firstDivider;
    private int firstDividerHeight;

    //是否绘制最后一条分割线
    private boolean drawLast;
    //是否绘制第一条分割线
    private boolean drawFirst;
    //是否跳过第一条分割线
    private boolean skipFirst;
    //左右两侧的内缩距离
    private int insetStart, insetEnd;
    //存放不需要绘制分割线的位置
    private List<Integer> excludedPositions;

    /**
     * 默认使用主题里的 android:divider
     */
    public RvDividerItemDecoration(Context context) {
        // The drawable-id constructor with no id: the theme's divider, each with its height as
        // bounds. A theme with no divider leaves all three null.
        this(context, 0);
    }

    /**
     * 指定使用的 color 值
     */
    public RvDividerItemDecoration(@ColorInt final int color) {
        this.lastDividerHeight = this.dividerHeight;
        this.firstDividerHeight = this.lastDividerHeight;
        this.excludedPositions = new ArrayList<>(0);

        this.divider = new ColorDrawable(color);
        this.lastDivider = new ColorDrawable(color);
        this.firstDivider = new ColorDrawable(color);

        // Heights live in the drawables' bounds. getItemOffsets and onDraw read
        // getBounds().height(), so setBounds(0, 0, 0, h) is what sets the thickness.
        divider.setBounds(0, 0, 0, this.dividerHeight);
        lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        // lastDividerHeight equals firstDividerHeight at this point; both are 1.
        firstDivider.setBounds(0, 0, 0, this.lastDividerHeight);
    }

    /**
     * 指定 divider,这个divide 就是一个 color 或者 图片资源,按照 left,top,right,botton的规律，这里只会绘制底部分割线，并且 bottom-top就是 dividerHeight
     */
    public RvDividerItemDecoration(@NonNull Context context, @DrawableRes final int dividerDrawableId) {
        this.lastDividerHeight = this.dividerHeight;
        this.firstDividerHeight = this.lastDividerHeight;
        this.excludedPositions = new ArrayList<>(0);

        // Each drawable is loaded separately so each has its own bounds. With one shared instance,
        // the first, last and normal heights would follow each other. A 0 id falls back to the
        // theme divider.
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
            this.divider = a.getDrawable(0);
            this.lastDivider = a.getDrawable(0);
            this.firstDivider = a.getDrawable(0);
            a.recycle();
        }

        // Null checks happen only here. getItemOffsets and onDraw dereference the drawables, so
        // each must be set before the decoration is attached.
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
     * 判断当前 pos 是否 不在排除列表里面
     */
    private boolean isNotExcluded(int pos) {
        return null == this.excludedPositions || this.excludedPositions.isEmpty() || !this.excludedPositions.contains(pos);
    }

    /**
     * 添加不需要绘制分割线的位置
     */
    public RvDividerItemDecoration addExcludedPositions(Integer... pos) {
        // getItemOffsets and onDraw compare these as adapter positions. Duplicates are harmless.
        if (pos.length > 0) {
            this.excludedPositions.addAll(Arrays.asList(pos));
        }
        return this;
    }

    /**
     * 设置最后一条分割线
     */
    public RvDividerItemDecoration setLastDivider(Drawable drawable) {
        this.lastDivider = drawable;
        if (null != this.lastDivider) {
            this.lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        }
        return this;
    }

    /**
     * 最后一条分割线，如果外部没有设置，这里就是 用 0,0,0, this.dividerHeight
     */
    public RvDividerItemDecoration setDrawLast(final boolean draw) {
        this.drawLast = draw;
        return this;
    }

    /**
     * With a null drawable the height is only stored, and the next setLastDivider applies it.
     */
    public RvDividerItemDecoration setLastDividerHeight(int height) {
        this.lastDividerHeight = height;
        if (null != this.lastDivider) {
            this.lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        }
        return this;
    }

    /**
     * 注意，color 里面已经定了高度 this.firstDividerHeight
     */
    public RvDividerItemDecoration setFirstDividerColor(@ColorInt final int firstDividerColor) {
        // Uses the current firstDividerHeight; a later setFirstDividerHeight resizes it.
        this.firstDivider = new ColorDrawable(firstDividerColor);
        this.firstDivider.setBounds(0, 0, 0, this.firstDividerHeight);
        return this;
    }

    public RvDividerItemDecoration setFirstDividerHeight(int height) {
        this.firstDividerHeight = height;
        if (null != this.firstDivider) {
            this.firstDivider.setBounds(0, 0, 0, this.firstDividerHeight);
        }
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Example with 5 items and drawLast off: position 0 gets the first height only if
        // drawFirst is set, 1 to 3 get the divider height, and 4 gets nothing. outRect.set
        // replaces earlier values, so for a single item the last height wins over the first.
        final int position = parent.getChildAdapterPosition(view);
        int adapterItemsCount = 0;
        if (null != parent.getAdapter()) {
            adapterItemsCount = parent.getAdapter().getItemCount();
        }
        if (isNotExcluded(position)) {
            if (position == 0) {
                //如果是第一个 item
                if (this.drawFirst) {
                    outRect.set(0, 0, 0, this.firstDivider.getBounds().height());
                }
                //如果是最后一个item,并且需要绘制最后一条分割线
                if (position == --adapterItemsCount && this.drawLast) {
                    outRect.set(0, 0, 0, this.lastDivider.getBounds().height());
                }
            } else {
                if (this.drawLast && position == adapterItemsCount - 1) {
                    outRect.set(0, 0, 0, this.lastDivider.getBounds().height());
                } else if (position != --adapterItemsCount) {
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
        // Dividers span the parent's inner width minus the insets. Width 1080, padding 16 on each
        // side and insets 32 and 0 give left 48 and right 1064.
        super.onDraw(c, parent, state);
        //由于这里还会去调用 outRect.set() 精确的设置上下左右的偏移量，所以这里可以不用管上下左右
        //平移两个侧边的拐角,这个时候要考虑 paren 的 padding 了
        final int left = parent.getPaddingLeft() + this.insetStart,
                right = parent.getWidth() - parent.getPaddingRight() - this.insetEnd;
        int childCount = parent.getChildCount();
        // Loop indexes are visible children; first, last and excluded are adapter positions, as
        // in getItemOffsets, so scrolling does not move them. Without drawLast the last item gets
        // no divider.
        final int lastPosition = parent.getAdapter() == null ? -1 : parent.getAdapter().getItemCount() - 1;
        if (childCount > 0) {
            int i = 0;
            for (; i < childCount; i++) {
                // top is the child's bottom plus its bottom margin, which is where the space
                // reserved in getItemOffsets begins.
                final View child = parent.getChildAt(i);
                final int adapterPosition = parent.getChildAdapterPosition(child);
                // An excluded position got no space in getItemOffsets, so it gets no divider;
                // skipFirst leaves out item 0's.
                if (!isNotExcluded(adapterPosition) || (this.skipFirst && adapterPosition == 0)) {
                    continue;
                }
                //三个坐标换算完成以后，在通过 draw() 按那个坐标绘制实际效果了
                final int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                //如果是第一条分割线
                if (adapterPosition == 0) {
                    if (this.drawFirst) {
                        // The new bottom is top plus the current bounds height, so the thickness
                        // survives each redraw while the rect moves.
                        final int firstBottom = this.firstDivider.getBounds().height() + top;
                        this.firstDivider.setBounds(left, top, right, firstBottom);
                        this.firstDivider.draw(c);
                    }
                    //if current is the last item && need draw last ?
                    if (adapterPosition == lastPosition && this.drawLast) {
                        final int lastBottom = this.lastDivider.getBounds().height() + top;
                        this.lastDivider.setBounds(left, top, right, lastBottom);
                        this.lastDivider.draw(c);
                    }
                } else {
                    //else if not first child,dos the view need draw the last divider
                    if (this.drawLast) {
                        //bottom === top + drawableHeight
                        //that's to say treat the drawbale as a rect,and the height will hold 'drawableHeight' pixels
                        //if current is the last item,then load the last divider
                        if (adapterPosition == lastPosition) {
                            final int bottom = this.lastDivider.getBounds().height() + top;
                            this.lastDivider.setBounds(left, top, right, bottom);
                            this.lastDivider.draw(c);
                        } else {
                            //load default divider
                            final int bottom = this.divider.getBounds().height() + top;
                            this.divider.setBounds(left, top, right, bottom);
                            this.divider.draw(c);
                        }
                    } else {
                        //if current child not on the end and draw last has been declare to false
                        if (adapterPosition != lastPosition) {
                            //else will load the default
                            final int bottom = this.divider.getBounds().height() + top;
                            this.divider.setBounds(left, top, right, bottom);
                            this.divider.draw(c);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置最后一条分割线的颜色
     */
    public RvDividerItemDecoration setLastDividerColor(@ColorInt final int color) {
        this.lastDivider = new ColorDrawable(color);
        this.lastDivider.setBounds(0, 0, 0, this.lastDividerHeight);
        return this;
    }

    public RvDividerItemDecoration setSkipFirst(final boolean skipFirst) {
        this.skipFirst = skipFirst;
        return this;
    }

    public RvDividerItemDecoration setDivider(Drawable divider) {
        this.divider = divider;
        if (null != this.divider) {
            this.divider.setBounds(0, 0, 0, this.dividerHeight);
        }
        return this;
    }

    public RvDividerItemDecoration setDrawFirst(final boolean draw) {
        this.drawFirst = draw;
        return this;
    }

    public RvDividerItemDecoration setFirstDivider(Drawable firstDivider) {
        this.firstDivider = firstDivider;
        if (null != this.firstDivider) {
            this.firstDivider.setBounds(0, 0, 0, this.firstDividerHeight);
        }
        return this;
    }

    public RvDividerItemDecoration setDividerHeight(int height) {
        this.dividerHeight = height;
        if (null != this.divider) {
            this.divider.setBounds(0, 0, 0, this.dividerHeight);
        }
        return this;
    }

    public RvDividerItemDecoration setDividerColor(@ColorInt final int dividerColor) {
        this.divider = new ColorDrawable(dividerColor);
        this.divider.setBounds(0, 0, 0, this.dividerHeight);
        return this;
    }

    public RvDividerItemDecoration setInsets(int insetStart, int insetEnd) {
        this.insetStart = insetStart;
        this.insetEnd = insetEnd;
        return this;
    }
}
