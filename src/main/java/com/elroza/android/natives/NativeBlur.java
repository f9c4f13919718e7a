/*
 * Blurs a Bitmap or a width-by-height pixel array natively; the library loads at class
 * initialization.
 */
package com.elroza.android.natives;

import android.graphics.Bitmap;

public final class NativeBlur {

    static {
        System.loadLibrary("vvme-android-lib");
    }

    /**
     *  对像素数组进行模糊处理
     */
    public static native void blurPixelsByNative(int[] pixels, int w, int h, int radius);
    public static native void blurBitmapByNative(Bitmap bitmap, int radius);
}
