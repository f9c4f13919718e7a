/*
 * Blurs bitmaps in three ways: through a native library, through the RenderScript blur intrinsic,
 * and through a pure Java stack blur. blur picks RenderScript on API 17 and newer and the Java
 * version otherwise, and blurDownscaled shrinks the image before a RenderScript blur. The
 * RenderScript and Java paths both use prepareMutableBitmap, which returns the given bitmap for
 * in-place work or a mutable copy, depending on canReuseInputBitmap.
 */
package com.elroza.andlib.x.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.IntRange;

import com.elroza.android.natives.NativeBlur;

/**
 * 图片模糊/高斯模糊工具类
 * 包含几种不同的高斯模糊算法的实现
 *
 */

public final class BlurUtils {


    /**
     * Used only by blurDownscaled; for example, a 1000x600 image is blurred at 400x240.
     */
    private static final float SCALE_FACTOR = 0.4f;   // 高斯模糊缩放系数


    public static void blurPixels(int[] pixels, int w, int h, int r) {
        NativeBlur.blurPixelsByNative(pixels, w, h, r);
    }

    /**
     * @param radius    0..25
     * @param canReuseInputBitmap true 改变输入图片
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurRenderScript(Context context, Bitmap original, @IntRange(from = 0, to = 25) int radius, boolean canReuseInputBitmap) {
        // Reads from original and writes into bitmap; when canReuseInputBitmap is true both
        // allocations wrap the same bitmap. The intrinsic takes 4-byte pixels only, so an RGB_565
        // input is blurred as an ARGB_8888 copy, which is returned. setRadius accepts only values
        // above 0 and at most 25, so radius 0 ends in the catch and the original comes back unchanged.
        RenderScript renderScript = null;
        try {

            renderScript = RenderScript.create(context);
            // A null original skips the copy and makes prepareMutableBitmap throw, so the catch
            // leads to null being returned.
            Bitmap input = original != null && original.getConfig() == Bitmap.Config.RGB_565
                    ? original.copy(Bitmap.Config.ARGB_8888, true) : original;
            Bitmap bitmap = prepareMutableBitmap(input, canReuseInputBitmap);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, input);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, bitmap);
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(bitmap);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (renderScript != null) {
                // Runs on success and on failure, so the RenderScript context is released either
                // way.
                renderScript.destroy();
            }
        }

        // Reached only after an exception in the try block.
        return original;
    }


    /**
     * 不输出到新的Bitmap图像
     */
    public static void blurNative(Bitmap bitmap, int r) {
        NativeBlur.blurBitmapByNative(bitmap, r);
    }


    /**
     * 默认使用此方法模糊图像
     *
     * @param radius  0..25
     * @param canReuseInputBitmap true 改变输入图片
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius, boolean canReuseInputBitmap) {
        //大多数情况在api版本达到api17，目前的手机中都适用
        // Google features can only be used after api version 17
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // Only the upper bound is clamped: 30 becomes 25, and smaller values pass through
            // unchanged.
            return BlurUtils.blurRenderScript(context, bitmap, radius >= 25 ? 25 : radius, canReuseInputBitmap);
        }

        return BlurUtils.blurJava(bitmap, radius, canReuseInputBitmap);
    }

    public static Bitmap blurJava(Bitmap sent, int radius, boolean canReuseInputBitmap) {
        // Radius 0 or 1 returns the input object itself, even when canReuseInputBitmap is false.
        if (radius <= 1) {
            return sent;
        }

        Bitmap bitmap = prepareMutableBitmap(sent, canReuseInputBitmap);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Holds one ARGB int per pixel; both passes work from arrays, and setPixels writes the
        // result back at the end.
        int[] pix = new int[w * h];

        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // Window width: radius pixels on each side plus the centre pixel.
        int div = radius + radius + 1;

        // These hold the horizontally blurred channels that the vertical pass reads.
        short r[] = new short[wh];
        short g[] = new short[wh];
        short b[] = new short[wh];
        int rsum, gsum, bsum, i, x, y, p, yp, yi, yw;
        // Caches the clamped index of the pixel entering the window, per column in the first pass
        // and per row in the second; it is sized for the longer side so both passes can reuse it.
        int[] vmin = new int[Math.max(w, h)];


        ////////////////////////// 除法查找表
        int divsum = (div + 1) >> 1;
        // Each window pixel is weighted radius + 1 - |offset|, and the weights sum to (radius + 1)
        // squared, which is divsum. With radius 2, div is 5, the weights are 1, 2, 3, 2, 1 and
        // divsum is 9. The largest sum is 255 * 9 = 2295, so a 2304-entry table turns any sum into
        // its average by lookup.
        divsum *= divsum;
        int temp = 256 * divsum;
        short dv[] = new short[temp];

        for (i = 0; i < temp; i++) {
            dv[i] = (short) (i / divsum);
        }

        //////////////////////////

        int r_out_sum, g_out_sum, b_out_sum;
        int r_in_sum, g_in_sum, b_in_sum;
        yw = yi = rsum = gsum = bsum = r_out_sum =
                g_out_sum = b_out_sum = b_in_sum =
                        r_in_sum = g_in_sum = 0;
        // Circular buffer of the div channel triples now in the window; stackIndex points at the
        // centre entry.
        int[][] stack = new int[div][3];
        int stackIndex;
        int stackStart = 0;


        int rbs = radius + 1;

        for (y = 0; y < h; y++) {
            rsum = gsum = bsum =
                    r_out_sum = g_out_sum = b_out_sum =
                            r_in_sum = g_in_sum = b_in_sum = 0;


            // Primes the window for the row's first pixel; indices are clamped to 0..wm, so edge
            // pixels repeat.
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p & 0x00ff0000) >> 16;
                sir[1] = (p & 0x0000ff00) >> 8;
                sir[2] = (p & 0x000000ff);
                rbs = radius + 1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // The out sums hold the centre and left half, whose weights drop by one as the
                // window moves right; the in sums hold the right half, whose weights rise.
                if (i > 0) {
                    r_in_sum += sir[0];
                    g_in_sum += sir[1];
                    b_in_sum += sir[2];
                } else {
                    r_out_sum += sir[0];
                    g_out_sum += sir[1];
                    b_out_sum += sir[2];
                }
            }
            stackIndex = radius;

            for (x = 0; x < w; x++) {

                // Writes the averaged value, then slides the window one pixel right through the
                // sum updates below.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Subtracting the out sum lowers each left-side weight by one.
                rsum -= r_out_sum;
                gsum -= g_out_sum;
                bsum -= b_out_sum;

                // Adding div keeps the index non-negative before the modulo. This slot holds the
                // leftmost pixel, which leaves the window and is overwritten by the entering one.
                stackStart = stackIndex - radius + div;
                int[] sir = stack[stackStart % div];

                r_out_sum -= sir[0];
                g_out_sum -= sir[1];
                b_out_sum -= sir[2];

                if (y == 0) {
                    // The entering column depends only on x, so it is computed on the first row
                    // and reused; the min with wm repeats the last column.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0x00ff0000) >> 16;
                sir[1] = (p & 0x0000ff00) >> 8;
                sir[2] = (p & 0x000000ff);

                r_in_sum += sir[0];
                g_in_sum += sir[1];
                b_in_sum += sir[2];

                // Adding the in sum, which now includes the entering pixel, raises each right-side
                // weight by one.
                rsum += r_in_sum;
                gsum += g_in_sum;
                bsum += b_in_sum;

                // The next pixel becomes the centre, so its values move from the in sums to the
                // out sums.
                stackIndex = (stackIndex + 1) % div;
                sir = stack[(stackIndex) % div];

                r_out_sum += sir[0];
                g_out_sum += sir[1];
                b_out_sum += sir[2];

                r_in_sum -= sir[0];
                g_in_sum -= sir[1];
                b_in_sum -= sir[2];

                yi++;
            }
            // yw marks the start of the current row, while yi runs on continuously across rows.
            yw += w;
        }
        for (x = 0; x < w; x++) {
            g_in_sum = b_in_sum = r_in_sum = g_out_sum =
                    b_out_sum = r_out_sum = gsum = bsum = rsum = 0;
            // The vertical pass runs over the r, g and b results with the same sliding scheme down
            // each column.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                // The max with 0 repeats row 0 for offsets above the image.
                yi = Math.max(0, yp) + x;

                int[] sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = radius + 1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    r_in_sum += sir[0];
                    g_in_sum += sir[1];
                    b_in_sum += sir[2];
                } else {
                    r_out_sum += sir[0];
                    g_out_sum += sir[1];
                    b_out_sum += sir[2];
                }

                // yp stops advancing at the last row, so offsets below the image repeat row hm.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackIndex = radius;
            for (y = 0; y < h; y++) {

                //// ARGB_8888
                temp = pix[yi];
                // Keeps the pixel's original alpha and replaces only the colour channels.
                pix[yi] = ((temp & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum]);


                rsum -= r_out_sum;
                gsum -= g_out_sum;
                bsum -= b_out_sum;

                stackStart = stackIndex - radius + div;
                int[] sir = stack[stackStart % div];

                r_out_sum -= sir[0];
                g_out_sum -= sir[1];
                b_out_sum -= sir[2];

                if (x == 0) {
                    // Stored as a row offset already multiplied by w; it is computed on the first
                    // column and reused for all others.
                    vmin[y] = Math.min(y + radius + 1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                r_in_sum += sir[0];
                g_in_sum += sir[1];
                b_in_sum += sir[2];

                rsum += r_in_sum;
                gsum += g_in_sum;
                bsum += b_in_sum;

                stackIndex = (stackIndex + 1) % div;
                sir = stack[stackIndex];

                r_out_sum += sir[0];
                g_out_sum += sir[1];
                b_out_sum += sir[2];

                r_in_sum -= sir[0];
                g_in_sum -= sir[1];
                b_in_sum -= sir[2];

                yi += w;
            }
        }

        // Writes into the bitmap from prepareMutableBitmap, which is the caller's own bitmap when
        // canReuseInputBitmap is true.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static Bitmap prepareMutableBitmap(Bitmap original, boolean overwrite) {
        if (original == null) {
            throw new NullPointerException("Blur bitmap original isn't null");
        }
        Bitmap.Config config = original.getConfig();
        // Only ARGB_8888 and RGB_565 get through; a null input has already thrown
        // NullPointerException.
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw new RuntimeException("Blur bitmap only supported Bitmap.Config.ARGB_8888 and Bitmap.Config.RGB_565.");
        }
        // overwrite true hands back the same object; false returns a mutable copy in the same
        // config.
        return !overwrite ? (original.copy(config, true)) : original;
    }




    /*
     * 先按 SCALE_FACTOR 缩小再模糊，原图会被回收
     */

    public static Bitmap blurDownscaled(Context context, Bitmap original, float radius) {

        // Each side is rounded after scaling: a width of 1 gives round(0.4) = 0, which
        // createScaledBitmap rejects, while a width of 2 gives 1.
        Bitmap bitmap = Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * SCALE_FACTOR),
                Math.round(original.getHeight() * SCALE_FACTOR), false);
        // A copy of the scaled bitmap that receives the blur output.
        Bitmap output = Bitmap.createBitmap(bitmap);

        // The caller's bitmap is recycled here and must not be used afterwards; the result has the
        // downscaled size.
        original.recycle();

        RenderScript renderScript = RenderScript.create(context);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, output);


        // The radius goes straight to setRadius with no clamping and no exception handling in this
        // method.
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(output);
        renderScript.destroy();

        return output;
    }


}
