package com.elroza.andlib.x.compressor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.elroza.andlib.x.utils.AppDirUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Output file naming and EXIF rotation for the compress strategies.
 */
public final class Checker {

    private Checker() {
    }

    /**
     * A new file in the app's compress directory, named after the source with the format's extension.
     */
    public static String getOutputFilePath(String srcPath, BuilderOption option) {
        String name = new File(srcPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String ext = option.getFormat().name().toLowerCase(Locale.US);
        return new File(AppDirUtils.getCompressPath(), name + "_" + System.currentTimeMillis() + "." + ext).getAbsolutePath();
    }

    /**
     * Turns the bitmap upright as the source's EXIF orientation says.
     */
    public static Bitmap rotateIfNeeded(String srcPath, Bitmap bitmap) throws IOException {
        int degrees;
        switch (new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
