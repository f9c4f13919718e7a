/*
 * Contract a concrete image library implements so ImageEngine can forward requests to it. Each
 * method takes a Context, a target ImageView and a source given as a Uri, drawable resource id,
 * File or byte array. The load, show and display groups share one signature shape, and their
 * differences are left to the implementation. The scaled variants add a scale factor.
 * downloadImage takes a URL and reports through ImageDownloadCallback.
 */
package com.elroza.andlib.x.engine.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import java.io.File;

public interface IImageLoader {
    //load image
    public void loadUri(Context context, ImageView imageView, Uri uriResult);
    public void loadRes(Context context, ImageView imageView, @DrawableRes int resId);
    public void loadFile(Context context, ImageView imageView, File fileResult);
    public void loadBytes(Context context, ImageView imageView, byte[] bytes);

    //show image
    public void showUri(Context context, ImageView imageView, Uri uriResult);
    public void showRes(Context context, ImageView imageView, @DrawableRes int resId);
    public void showFile(Context context, ImageView imageView, File fileResult);
    public void showBytes(Context context, ImageView imageView, byte[] bytes);

    //display image
    public void displayUri(Context context, ImageView imageView, Uri uriResult);
    public void displayRes(Context context, ImageView imageView, @DrawableRes int resId);
    public void displayFile(Context context, ImageView imageView, File fileResult);
    public void displayBytes(Context context, ImageView imageView, byte[] bytes);

    //display scaled or rounded image
    public void displayUriScaled(Context context, ImageView imageView, Uri uriResult,float scale);
    /**
     * The four corner radii run clockwise from top-left, matching the parameter order.
     */
    public void displayUriRounded(Context context, ImageView imageView, Uri uriResult,
                                         float topLeft, float topRight, float bottomRight, float bottomLeft);
    public void displayResScaled(Context context, ImageView imageView, @DrawableRes int resId,float scale);
    public void displayResRounded(Context context, ImageView imageView, @DrawableRes int resId,
                                         float topLeft, float topRight, float bottomRight, float bottomLeft);

    public void downloadImage(String url, ImageDownloadCallback callback);
}
