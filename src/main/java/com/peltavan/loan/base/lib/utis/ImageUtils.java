/*
 * Saves a picture from a url into the device gallery in two steps. saveImage has ImageLoader
 * download the url into the app's image directory under a name built from the current time. On
 * success, insertIntoGallery creates a MediaStore Images row for that file and copies its bytes
 * into it. Failures are only logged or printed, and nothing is reported back to the caller.
 */
package com.peltavan.loan.base.lib.utis;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elroza.andlib.x.BaseApplication;
import com.elroza.andlib.x.engine.image.ImageDownloadCallback;
import com.elroza.andlib.x.engine.image.ImageLoader;
import com.elroza.andlib.x.log.Logger;
import com.elroza.andlib.x.utils.AppDirUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saving pictures to the gallery.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Downloads the image into the app's image dir in the background, then copies it into the
     * gallery (MediaStore Pictures).
     */
    public static void saveImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The millisecond timestamp keeps saves made at different moments from sharing a file
        // name.
        final String fileName = "img_" + System.currentTimeMillis() + ".jpg";
        ImageLoader.download(url, AppDirUtils.getImagesPath(), fileName, new ImageDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress, float max) {
            }

            @Override
            public void onSuccess(File fileResult) {
                // The application context from BaseApplication is used here, since the callback is
                // given no Context of its own.
                insertIntoGallery(BaseApplication.getContext(), fileResult);
            }

            @Override
            public void onError(String message) {
                Logger.debug("ImageUtils", "save failed: " + message);
            }
        });
    }

    static Uri insertIntoGallery(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A null uri means the gallery row could not be created, so no copy is attempted.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        // try-with-resources closes both streams. Bytes go across in 8 KB chunks until read
        // returns -1, and the row's uri is returned even when the copy throws.
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
}
