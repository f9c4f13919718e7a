/*
 * Stores the Context, Activity or Fragment given to its constructor, leaving the other two fields
 * null; nothing here reads them.
 */
package com.elroza.andlib.x.engine.image;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class ImageRequest {
    private Context context;
    private Activity activity;
    private Fragment fragment;

    public ImageRequest(Context context) {
        this.context = context;
    }

    public ImageRequest(Activity activity) {
        this.activity = activity;
    }

    public ImageRequest(Fragment fragment) {
        this.fragment = fragment;
    }
}
