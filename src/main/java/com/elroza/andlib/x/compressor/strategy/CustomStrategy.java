/*
 * Compresses an image with the caller's BuilderOption left unchanged. decodeSampledBitmap reads
 * the bounds, gets a sample size from calculateInSampleSize, decodes the pixels and passes the
 * bitmap through Checker.rotateIfNeeded. compressToFile then encodes it into a memory buffer and
 * writes the bytes to the path from Checker.getOutputFilePath. With a positive maxSize it lowers
 * quality step by step until the result fits; otherwise it encodes once at the option quality.
 */
package com.elroza.andlib.x.compressor.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elroza.andlib.x.compressor.BuilderOption;
import com.elroza.andlib.x.compressor.Checker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomStrategy implements CompressStrategy {

    /**
     * The context is ignored, and the option is read but never written.
     */
    @Override
    public File compress(Context context, String path, BuilderOption option) throws IOException {

        return compressToFile(path, option);
    }

    private File compressToFile(String imageFile, BuilderOption option) throws IOException {
        String outputPath = Checker.getOutputFilePath(imageFile, option);
        int maxSize = option.getMaxSize();
        Bitmap scaledBitmap = decodeSampledBitmap(imageFile, option);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // A positive maxSize is compared with the encoded length in whole KB (length / 1024). Zero
        // or a negative value selects a single encode at the option quality instead.
        if (maxSize > 0) {
            int quality = 100;
            scaledBitmap.compress(option.getFormat(), quality, byteArrayOutputStream);
            // Sizes are truncated to whole KB, so 80.9 KB counts as 80 and passes a maxSize of 80.
            // The loop also stops once quality reaches 0, even if the output is still too large.
            while (byteArrayOutputStream.toByteArray().length / 1024 > maxSize && quality > 0) {
                // For example, 450 KB against maxSize 100 gives ratio 4, so quality drops by 10,
                // while 250 KB gives ratio 2 and a step of 5. Every step is a multiple of 5 from
                // 100, so quality lands exactly on 0 at worst.
                int ratio = byteArrayOutputStream.toByteArray().length / 1024 / maxSize;
                int subVal = ratio > 3 ? 10 : 5;
                // Without reset, the new encoding would be appended after the previous attempt in
                // the same buffer.
                byteArrayOutputStream.reset();
                quality -= subVal;
                scaledBitmap.compress(option.getFormat(), quality, byteArrayOutputStream);
            }
        } else {
            int quality = option.getQuality();
            byteArrayOutputStream.reset();
            scaledBitmap.compress(option.getFormat(), quality, byteArrayOutputStream);
        }
        // Only the encoded bytes are needed from here, so the bitmap's pixel memory is released
        // before the file write.
        if (!scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        // The output file is opened only after decoding and encoding succeed, so an error in
        // either leaves no file behind.
        File result = new File(outputPath);
        FileOutputStream fileOutputStream = new FileOutputStream(result);
        try {
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        byteArrayOutputStream.close();
        return result;
    }

    /**
     * A scale strictly between 0 and 1 limits the bounds to that fraction of the source, further
     * capped by the option width and height; any other scale uses the width and height alone. Only
     * the longer side is checked, so a square image, or a zero bound on that side, keeps 1.
     * Example: 4000x3000 with width 1000 gives 4; with scale 0.5 and width 1500, maxW is min(1500,
     * 2000) = 1500, giving 2.
     */
    public static int calculateInSampleSize(int srcW, int srcH, BuilderOption option) {
        int inSampleSize = 1;
        int maxH, maxW;
        float scale = option.getScale();
        if (scale > 0 && scale < 1f) {
            maxH = (int) ((float) srcH * scale);
            maxW = (int) ((float) srcW * scale);
            maxH = Math.min(option.getHeight(), maxH);
            maxW = Math.min(option.getWidth(), maxW);
        } else {
            maxH = option.getHeight();
            maxW = option.getWidth();
        }
        if (srcW > srcH && srcW > maxW && maxW > 0) {
            inSampleSize = srcW / maxW;
        } else if (srcW < srcH && srcH > maxH && maxH > 0) {
            inSampleSize = srcH / maxH;
        }
        if (inSampleSize <= 0) inSampleSize = 1;
        return inSampleSize;
    }

    /**
     * The first decode fills only outWidth and outHeight; the second reads the pixels through the
     * file descriptor at the computed sample size. A null bitmap becomes an IOException, and the
     * stream is closed on every path.
     */
    public static Bitmap decodeSampledBitmap(String srcPath, BuilderOption option) throws IOException {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, option);
        options.inPreferredConfig = option.getConfig();
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        File file = new File(srcPath);
        FileInputStream inputStream = new FileInputStream(file);
        try {
            Bitmap src = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options);
            if (src == null) {
                throw new IOException("Cannot decode " + srcPath);
            }
            return Checker.rotateIfNeeded(srcPath, src);
        } finally {
            inputStream.close();
        }
    }
}
