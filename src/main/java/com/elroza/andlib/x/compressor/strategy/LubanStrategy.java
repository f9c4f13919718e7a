/*
 * Compresses an image with fixed settings. compress first overwrites the caller's option with
 * quality 60, maxSize 80 and JPEG, so the shared option keeps these values afterwards.
 * compressToFile reads the bounds and picks a sample size from the aspect ratio and the long side.
 * It then decodes the pixels, passes the bitmap through Checker.rotateIfNeeded, encodes once at
 * the option quality and writes the buffered bytes to the path from Checker.getOutputFilePath.
 */
package com.elroza.andlib.x.compressor.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elroza.andlib.x.compressor.BuilderOption;
import com.elroza.andlib.x.compressor.Checker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LubanStrategy implements CompressStrategy {

    @Override
    public File compress(Context context, String path, BuilderOption option) throws IOException {
        option.setQuality(60);
        option.setMaxSize(80);
        option.setFormat(Bitmap.CompressFormat.JPEG);
        return compressToFile(path, option);
    }

    /**
     * Odd sides are first rounded up to even. Ratios above 0.5625 get 1, 2 or 4 depending on the
     * long side; ratios from 0.5 to 0.5625 divide the long side by 1280; thinner images use
     * ceil(longSide * ratio / 1280). Example: 3000x4000 has ratio 0.75 and long side 4000, giving
     * 2, while 1000x3000 gives ceil(0.78) = 1.
     */
    private int calculateSampleSize(int srcWidth, int srcHeight) {
        if (srcWidth % 2 == 1) {
            srcWidth += 1;
        }
        if (srcHeight % 2 == 1) {
            srcHeight += 1;
        }

        int longSide = Math.max(srcWidth, srcHeight);
        int shortSide = Math.min(srcWidth, srcHeight);

        float scale = ((float) shortSide / longSide);
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide >= 1664 && longSide < 4990) {
                return 2;
            } else if (longSide > 4990 && longSide < 10240) {
                return 4;
            } else {
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }

    private File compressToFile(String path, BuilderOption option) throws IOException {

        String outputPath = Checker.getOutputFilePath(path, option);

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        BitmapFactory.decodeFile(path, options);

        int w, h;

        w = options.outWidth;
        h = options.outHeight;

        int sampleSize = calculateSampleSize(w, h);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The second decode reads pixels at the chosen sample size; a null bitmap means the file
        // could not be decoded.
        Bitmap tagBitmap = BitmapFactory.decodeFile(path, options);
        if (tagBitmap == null) {
            throw new IOException("Cannot decode " + path);
        }

        tagBitmap = Checker.rotateIfNeeded(path, tagBitmap);
        //存储
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // The whole encoding is buffered in memory before the output file is opened.
        tagBitmap.compress(option.getFormat(), option.getQuality(), stream);
        tagBitmap.recycle();
        File file = new File(outputPath);
        //存储
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(stream.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
        stream.close();
        return file;
    }

}
