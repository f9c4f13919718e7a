/*
 * Converts dp and sp to whole pixels using DisplayMetrics densities, and reports the screen width
 * in pixels.
 */
package com.elroza.andlib.x.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Unit conversions and screen size.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px. This overload reads Resources.getSystem(), so it needs no Context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so sp sizes follow it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
