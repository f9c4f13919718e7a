/*
 * Compresses an image to fit a 612x816 box at quality 80. compress writes these bounds and a
 * maxSize of 100 onto the caller's option. compressToFile then decodes with a power-of-two sample
 * size from calculateInSampleSize, passes the bitmap through Checker.rotateIfNeeded and encodes it
 * directly into the output file. The output format still comes from the option.
 */
package com.elroza.andlib.x.compressor.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elroza.andlib.x.compressor.BuilderOption;
import com.elroza.andlib.x.compressor.Checker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleStrategy implements CompressStrategy {

    @Override
    public File compress(Context context, String path, BuilderOption option) throws IOException {
        option.setHeight(816);
        option.setWidth(612);
        option.setQuality(80);
        option.setMaxSize(100);
        return compressToFile(path, option);
    }

    /**
     * Decodes first, so a source that cannot be read leaves no output file, then encodes straight
     * into the output file. The finally block closes the stream even when compressing throws.
     */
    private File compressToFile(String path, BuilderOption option) throws IOException {
        String outputPath = Checker.getOutputFilePath(path, option);

        File file = new File(path);

        FileOutputStream fos = null;
        try {
            Bitmap tagBitmap = decodeBitmap(file, option);
            fos = new FileOutputStream(outputPath);

            tagBitmap.compress(option.getFormat(), option.getQuality(), fos);
            tagBitmap.recycle();
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        return new File(outputPath);
    }

    /**
     * A bounds-only pass measures the image, then the pixel decode runs at the computed sample
     * size; a null bitmap becomes an IOException.
     */
    private Bitmap decodeBitmap(File file, BuilderOption option) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inSampleSize = calculateInSampleSize(options, option.getWidth(), option.getHeight());
        options.inJustDecodeBounds = false;
        Bitmap tag = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (tag == null) {
            throw new IOException("Cannot decode " + file);
        }
        return Checker.rotateIfNeeded(file.getAbsolutePath(), tag);
    }

    /**
     * Doubles the sample size while both half sides, divided by it, still reach the request, so
     * the decoded image stays at least the requested size on both sides. Example: 4000 wide by
     * 3000 high against 612x816 gives halves 2000x1500; at 1 both fit, so 2, then 1500 / 2 = 750 <
     * 816 stops it. Result 2, decoding to 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both bounds keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight &&
                    (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
