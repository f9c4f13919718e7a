package com.elroza.andlib.x.engine.image;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Each with() call builds a new ImageLoaderOption bound to a context, an activity or a fragment.
 */
public final class ImageLoader {

    public static void download(String url, String localSavePath, String fileName, ImageDownloadCallback callback) {
    }

    public static ImageLoaderOption with(Context context) {
        return new ImageLoaderOption(context);
    }

    public static ImageLoaderOption with(Activity activity) {
        return new ImageLoaderOption(activity);
    }

    public static ImageLoaderOption with(Fragment fragment) {
        return new ImageLoaderOption(fragment);
    }
}
