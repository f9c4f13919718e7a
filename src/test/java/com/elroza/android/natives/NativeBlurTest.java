package com.elroza.android.natives;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import com.elroza.andlib.x.utils.BlurUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The JVM binds a native library to one class loader, and each Robolectric sandbox has its own:
 * keep every test that reaches NativeBlur in this class, so that they share one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBlurTest {

    private static final int W = 8, H = 3;

    /** Opaque rows of grey levels: black on the left half, white on the right. */
    private static int[] image(int... greys) {
        int[] pix = new int[W * H];
        for (int i = 0; i < pix.length; i++) {
            int v = greys[i % W];
            pix[i] = 0xff000000 | v << 16 | v << 8 | v;
        }
        return pix;
    }

    private static final int[] EDGE = image(0, 0, 0, 0, 255, 255, 255, 255);
    // radius 2 weighs columns x-2..x+2 by 1,2,3,2,1 (edges repeat): 255*1/9, 255*3/9, 255*6/9, 255*8/9
    private static final int[] SOFT = image(0, 0, 28, 85, 170, 226, 255, 255);

    @Test
    public void blurPixelsSoftensEdgesOnly() {
        int[] pix = EDGE.clone();
        BlurUtils.blurPixels(pix, W, H, 2);
        assertArrayEquals(SOFT, pix);

        int[] flat = new int[W * H];
        Arrays.fill(flat, 0x80336699);
        int[] blurred = flat.clone();
        BlurUtils.blurPixels(blurred, W, H, 3);
        assertArrayEquals(flat, blurred);

        pix = EDGE.clone();
        BlurUtils.blurPixels(pix, W, H, 0);
        assertArrayEquals(EDGE, pix);
    }

    @Test
    public void blurNativeBlursTheBitmapInPlace() {
        assertArrayEquals(SOFT, blurred(EDGE, 2));
        int[] flat = new int[W * H];
        Arrays.fill(flat, 0xff336699);
        assertArrayEquals(flat, blurred(flat, 3));
        assertArrayEquals(EDGE, blurred(EDGE, 0));
    }

    private static int[] blurred(int[] pix, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pix, 0, W, 0, 0, W, H);
        BlurUtils.blurNative(bitmap, radius);
        int[] out = new int[W * H];
        bitmap.getPixels(out, 0, W, 0, 0, W, H);
        return out;
    }
}
