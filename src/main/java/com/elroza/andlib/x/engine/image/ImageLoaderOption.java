/*
 * Keeps whichever Context, Activity or Fragment it was built with, leaving the other two fields
 * null; ImageLoader.with creates it.
 */
package com.elroza.andlib.x.engine.image;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class ImageLoaderOption {
    private Context context;
    private Activity activity;
    private Fragment fragment;

    public ImageLoaderOption(Context context) {
        this.context = context;
    }

    public ImageLoaderOption(Activity activity) {
        this.activity = activity;
    }

    public ImageLoaderOption(Fragment fragment) {
        this.fragment = fragment;
    }

}
