/*
 * Builds GradientDrawable shapes from '#' hex color strings, and StateListDrawables that swap
 * between drawables by view state. Every shape creator fills in defaults (stroke color "#dcdcdc",
 * stroke width 0, radius 0, rectangle shape) for what it does not take. It then passes through
 * buildShapeDrawable, which adds a linear gradient, to buildGradientDrawable. That method
 * validates and clamps the inputs, converts stroke width and radius from dp to pixels, and
 * configures a new drawable. The class holds only constants, so calls need no order.
 */
package com.peltavan.loan.base.lib.utis;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

/**
 * 一些常用的shape selector设置
 *
 */

public final class ShapeSelectorUtils {

    /**
     * Tag for the color-format error logged by buildGradientDrawable.
     */
    private static final String logTag = ShapeSelectorUtils.class
            .getSimpleName();
    /**
     * These match GradientDrawable's shape values (rectangle 0 up to ring 3), and the range check
     * in buildGradientDrawable relies on shapeRing being the largest.
     */
    public static final int shapeRectangle = GradientDrawable.RECTANGLE;//矩形
    public static final int shapeOval = GradientDrawable.OVAL;//圆形
    public static final int shapeLine = GradientDrawable.LINE;//直线
    public static final int shapeRing = GradientDrawable.RING;//圆环

    /**
     * Gradient types run from linear 0 to sweep 2; buildGradientDrawable treats any value outside
     * that range as linear.
     */
    public static final int gradientLinear = GradientDrawable.LINEAR_GRADIENT;//线性渐变
    public static final int gradientRadial = GradientDrawable.RADIAL_GRADIENT;//放射性渐变
    public static final int gradientSweep = GradientDrawable.SWEEP_GRADIENT;//扫描性渐变

    private static final int defaultStrokeWidth = 0;//默认的线宽
    private static final int defaultRadius = 0; //默认圆角
    private static final int defaultShape = shapeRectangle;//默认的Shape

    private static final int defaultGradient = gradientLinear;//默认的Gradient渐变

    /**
     * Used as the stroke color whenever a caller gives none, including every creator that has no
     * strokeColor parameter.
     */
    private static final String defaultColor = "#dcdcdc";

    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    // -----------------------createStateDrawable---------------------------------
    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------

    public static StateListDrawable createStateDrawable(Drawable drawable,
            Drawable drawable1, Drawable drawable2) {
        // A StateListDrawable uses the first state set that matches, in the order added. The empty
        // set matches every state, so it must stay last or it would hide the others. A view that
        // is both pressed and focused gets drawable1, because pressed is added before focused.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] { android.R.attr.state_hovered },
                drawable1);
        stateDrawable.addState(new int[] { android.R.attr.state_selected },
                drawable1);
        stateDrawable.addState(new int[] { android.R.attr.state_checked },
                drawable1);
        stateDrawable.addState(new int[] { android.R.attr.state_pressed },
                drawable1);
        stateDrawable.addState(new int[] { android.R.attr.state_focused },
                drawable2);
        stateDrawable.addState(new int[] {}, drawable);
        return stateDrawable;
    }

    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    // ----------------------- Simple Create ---------------------------------
    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------

    public static Drawable rectangleDrawable(Context context, String bodyColor) {
        // Body color only, with no visible stroke and square corners.
        return rectangleDrawableWithStroke(context, bodyColor, defaultColor,
                defaultStrokeWidth, defaultRadius);
    }

    public static Drawable rectangleDrawableWithRadius(Context context,
            String bodyColor, int radius) {
        return rectangleDrawableWithStroke(context, bodyColor, defaultColor,
                defaultStrokeWidth, radius);
    }

    /**
     * With the oval shape the radius still reaches setCornerRadius after dp conversion.
     */
    public static Drawable ovalDrawableWithRadius(Context context,
            String bodyColor, int radius) {
        return ovalDrawableWithStroke(context, bodyColor, defaultColor,
                defaultStrokeWidth, radius);
    }

    public static Drawable rectangleDrawableWithStroke(Context context,
            String bodyColor, String strokeColor, int strokeWidth, int radius) {
        // Only the shape differs from ovalDrawableWithStroke; both share the linear gradient
        // default.
        return buildShapeDrawable(context, bodyColor, strokeColor, strokeWidth,
                radius, shapeRectangle);
    }

    public static Drawable ovalDrawableWithStroke(Context context,
            String bodyColor, String strokeColor, int strokeWidth, int radius) {
        return buildShapeDrawable(context, bodyColor, strokeColor, strokeWidth,
                radius, shapeOval);
    }

    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    // -----------------------createStateDrawableFromResources--------------------
    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    public static StateListDrawable createStateDrawableFromResources(
            Context context, int drawableRes, int drawableRes1,
            int drawableRes2) {
        StateListDrawable stateDrawable = new StateListDrawable();
        // Each id is resolved at once, so an id that does not exist throws
        // Resources.NotFoundException before any state is added.
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        Drawable drawable1 = context.getResources().getDrawable(drawableRes1);
        Drawable drawable2 = context.getResources().getDrawable(drawableRes2);
        // Same state order and drawable roles as createStateDrawable, so the default drawable is
        // added last here too.
        stateDrawable.addState(new int[] { android.R.attr.state_hovered },
                drawable1);
        stateDrawable.addState(new int[] { android.R.attr.state_selected },
                drawable1);
        stateDrawable.addState(new int[] { android.R.attr.state_checked },
                drawable1);
        stateDrawable.addState(new int[] { android.R.attr.state_pressed },
                drawable1);
        stateDrawable.addState(new int[] { android.R.attr.state_focused },
                drawable2);
        stateDrawable.addState(new int[] {}, drawable);
        return stateDrawable;

    }

    public static Drawable shapeDrawable(Context context, String bodyColor,
            int shape) {
        // The shape value is range-checked later, so an unknown value falls back to a rectangle.
        return buildShapeDrawable(context, bodyColor, defaultColor,
                defaultStrokeWidth, defaultRadius, shape);
    }

    public static Drawable shapeDrawableWithRadius(Context context,
            String bodyColor, int shape, int radius) {
        return buildShapeDrawable(context, bodyColor, defaultColor,
                defaultStrokeWidth, radius, shape);
    }

    public static Drawable shapeDrawableWithStroke(Context context,
            String bodyColor, String strokeColor, int strokeWidth, int shape) {
        return buildShapeDrawable(context, bodyColor, strokeColor, strokeWidth,
                defaultRadius, shape);
    }

    public static Drawable ovalDrawable(Context context, String bodyColor) {
        // Both radius and stroke width stay at 0.
        return ovalDrawableWithStroke(context, bodyColor, defaultColor,
                defaultStrokeWidth, defaultRadius);
    }

    //绘制DrawBaleShape
    private static Drawable buildShapeDrawable(Context context,
            String bodyColor, String strokeColor, int strokeWidth, int radius,
            int shape) {
        // Every public shape creator reaches this point and always uses the linear gradient type.
        return buildGradientDrawable(context, bodyColor, strokeColor,
                strokeWidth, radius, shape, defaultGradient);
    }

    private static Drawable buildGradientDrawable(Context context,
            String bodyColor, String strokeColor, int strokeWidth, int radius,
            int shape, int gradient) {
        // Callers get null, not an exception, when the context is missing or the body color is
        // null or empty.
        if (context == null || TextUtils.isEmpty(bodyColor)) {
            return null;
        }

        // Both colors must be '#' hex strings such as "#RRGGBB" or "#AARRGGBB"; an empty stroke
        // color takes the default below. Otherwise the problem is logged and null is returned.
        if (!bodyColor.startsWith("#")
                || (!TextUtils.isEmpty(strokeColor) && !strokeColor.startsWith("#"))) {
            Log.e(logTag, "Here a String color must be start with '#'");
            return null;
        }

        // Clamping happens before dp conversion. For example, radius -5 becomes 0, and shape 7
        // falls outside 0..3 and becomes a rectangle.
        radius = radius < 0 ? 0 : radius;
        shape = shape < 0 || shape > shapeRing ? defaultShape : shape;
        gradient = gradient < 0 || gradient > gradientSweep ? defaultGradient : gradient;

        // Only an empty stroke color is replaced; a non-empty one has already passed the '#' check
        // above.
        strokeColor = TextUtils.isEmpty(strokeColor) ? defaultColor : strokeColor;

        // Stroke width and radius are taken in dp. For example, radius 4 on a display with density
        // 2.0 becomes 8 px.
        strokeWidth = dpToPx(context, strokeWidth);
        radius = dpToPx(context, radius);

        // The '#' check does not ensure a parseable value, so a string such as "#12" still makes
        // Color.parseColor throw IllegalArgumentException.
        int strokeColorInt = Color.parseColor(strokeColor);
        int bodyColorInt = Color.parseColor(bodyColor);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bodyColorInt);
        gd.setGradientType(gradient);
        gd.setShape(shape);
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColorInt);
        return gd;
    }

    /**
     * Convert Dp to Pixel
     */
    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                metrics);
        // The cast truncates toward zero: 1.5 dp at density 1.5 gives 2.25 px, which becomes 2.
        return (int) px;
    }
}
