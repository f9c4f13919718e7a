/*
 * Rewrites a view's width or height measure spec in place so its content keeps a given
 * width-to-height ratio. A view fills Spec with its incoming specs and calls applyAspectRatio. The
 * dimension whose layout size is 0 or wrap_content is derived from the other, padding excluded.
 * The caller then measures with the updated Spec.
 */
package com.peltavan.loan.base.lib.widgets;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * 用于处理aspect ratio
 */
public class AspectRatioMeasure {

    /**
     * 设置宽高比
     *
     * @param spec 测量信息
     * @param aspectRatio 宽高比
     * @param params 布局信息
     * @param horizontalPadding 左右padding
     * @param verticalPadding 上下padding
     */
    public static void applyAspectRatio(Spec spec, float aspectRatio,
            @Nullable ViewGroup.LayoutParams params, int horizontalPadding,
            int verticalPadding) {
        // The ratio is width divided by height; a non-positive ratio or missing params leaves both
        // specs unchanged.
        if (aspectRatio <= 0 || params == null) {
            return;
        }
        // Height is checked first, so when both sizes are auto the height is derived from the
        // width.
        if (isAutoSize(params.height)) {
            final int currentWidth = View.MeasureSpec.getSize(spec.widthSpec)
                    - horizontalPadding;
            // For example, width size 300 with horizontal padding 20 and ratio 2 gives content
            // 280, so height is 140 plus vertical padding 10, or 150. resolveSize then limits that
            // by the incoming height spec.
            int height = (int) (currentWidth / aspectRatio + verticalPadding);
            spec.heightSpec = View.MeasureSpec.makeMeasureSpec(View
                    .resolveSize(height, spec.heightSpec),
                    View.MeasureSpec.EXACTLY);
        } else if (isAutoSize(params.width)) {
            final int currentHeight = View.MeasureSpec.getSize(spec
                    .heightSpec) - verticalPadding;
            int width = (int) (currentHeight * aspectRatio
                    + horizontalPadding);
            spec.widthSpec = View.MeasureSpec.makeMeasureSpec(View
                    .resolveSize(width, spec.widthSpec),
                    View.MeasureSpec.EXACTLY);
        }
    }

    private static boolean isAutoSize(int size) {
        // A layout size of 0 counts as automatic, the same as wrap_content.
        return size == 0 || size == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 测量信息
     */
    public static class Spec {

        /**
         * Holds the caller's specs in and the adjusted specs out; applyAspectRatio rewrites at
         * most one of them.
         */
        public int widthSpec;
        public int heightSpec;
    }
}
