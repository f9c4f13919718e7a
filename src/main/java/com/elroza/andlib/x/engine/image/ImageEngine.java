/*
 * Static facade over one pluggable IImageLoader. setImageLoader installs the implementation, and
 * every load, show, display and download method forwards its arguments unchanged. Until a loader
 * is set, each of those calls does nothing, with no error and no callback, so setImageLoader must
 * come first. The lazily created instance also stores placeholder and error drawable ids for
 * implementations to read through the getters; both are 0 until set.
 */
package com.elroza.andlib.x.engine.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import java.io.File;

public final class ImageEngine {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ImageEngine instance = null;

    private ImageEngine() {
    }

    /**
     * The first check skips the lock once the instance exists. The second, inside the lock,
     * ensures two threads racing on first use create only one instance.
     */
    private static ImageEngine getInstance() {
        if (instance == null) {
            synchronized (ImageEngine.class) {
                if (instance == null) {
                    instance = new ImageEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Replaced wholesale by setImageLoader; setting it to null turns every forwarding method into
     * a no-op again.
     */
    private IImageLoader imageLoader;
    /**
     * Only stored and returned here; the engine itself never uses either id.
     */
    @DrawableRes
    private int placeholderRes;
    @DrawableRes
    private int errorRes;

    /**
     * May be called again to swap implementations; later calls go to the new loader.
     */
    public static void setImageLoader(IImageLoader imageLoader) {
        getInstance().imageLoader = imageLoader;
    }

    public static IImageLoader getImageLoader() {
        return getInstance().imageLoader;
    }

    public static int getPlaceholderRes() {
        return getInstance().placeholderRes;
    }

    public static void setPlaceholderRes(@DrawableRes int placeholderRes) {
        getInstance().placeholderRes = placeholderRes;
    }

    public static int getErrorRes() {
        return getInstance().errorRes;
    }

    public static void setErrorRes(@DrawableRes int errorRes) {
        getInstance().errorRes = errorRes;
    }

    /**
     * Every forwarding method follows this shape: check for a loader, then delegate with identical
     * arguments. Without a loader the request is dropped silently.
     */
    public static void loadUri(Context context, ImageView imageView, Uri uriResult) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.loadUri(context, imageView, uriResult);
        }
    }

    public static void loadRes(Context context, ImageView imageView, @DrawableRes int resId) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.loadRes(context, imageView, resId);
        }
    }

    public static void loadBytes(Context context, ImageView imageView, byte[] bytes) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.loadBytes(context, imageView, bytes);
        }
    }

    public static void loadFile(Context context, ImageView imageView, File fileResult) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.loadFile(context, imageView, fileResult);
        }
    }

    public static void showUri(Context context, ImageView imageView, Uri uriResult) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.showUri(context, imageView, uriResult);
        }
    }

    public static void showRes(Context context, ImageView imageView, @DrawableRes int resId) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.showRes(context, imageView, resId);
        }
    }

    public static void showFile(Context context, ImageView imageView, File fileResult) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.showFile(context, imageView, fileResult);
        }
    }

    public static void showBytes(Context context, ImageView imageView, byte[] bytes) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.showBytes(context, imageView, bytes);
        }
    }

    /**
     * The display group forwards exactly like load and show; any difference in behaviour comes
     * only from the installed loader.
     */
    public static void displayUri(Context context, ImageView imageView, Uri uriResult) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.displayUri(context, imageView, uriResult);
        }
    }

    public static void displayRes(Context context, ImageView imageView, @DrawableRes int resId) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.displayRes(context, imageView, resId);
        }
    }

    public static void displayFile(Context context, ImageView imageView, File fileResult) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.displayFile(context, imageView, fileResult);
        }
    }

    public static void displayBytes(Context context, ImageView imageView, byte[] bytes) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.displayBytes(context, imageView, bytes);
        }
    }

    /**
     * scale is passed through as given, with no range check here.
     */
    public static void displayUriScaled(Context context, ImageView imageView, Uri uriResult,float scale) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.displayUriScaled(context, imageView, uriResult, scale);
        }
    }

    /**
     * The corner radii are passed in the same clockwise order that IImageLoader declares.
     */
    public static void displayUriRounded(Context context, ImageView imageView, Uri uriResult,
                                         float topLeft, float topRight, float bottomRight, float bottomLeft) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.displayUriRounded(context, imageView, uriResult,
                    topLeft, topRight, bottomRight, bottomLeft);
        }
    }

    public static void displayResScaled(Context context, ImageView imageView, @DrawableRes int resId,float scale) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.displayResScaled(context, imageView, resId, scale);
        }
    }

    public static void displayResRounded(Context context, ImageView imageView, @DrawableRes int resId,
                                         float topLeft, float topRight, float bottomRight, float bottomLeft) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.displayResRounded(context, imageView, resId,
                    topLeft, topRight, bottomRight, bottomLeft);
        }
    }

    /**
     * Without a loader, the callback receives no onStart or onError, so a caller waiting on it
     * hears nothing.
     */
    public static void downloadImage(String url, ImageDownloadCallback callback) {
        if (getInstance().imageLoader != null) {
            getInstance().imageLoader.downloadImage(url, callback);
        }
    }

}
