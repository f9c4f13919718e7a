/*
 * Resolves and creates the app's cache folder tree. init chooses a base cache directory,
 * getAppCachePath builds an app_cache folder under it, and each other getter builds a named
 * subfolder under app_cache, creating missing folders with mkdirs. Each path is computed on first
 * request and then kept in a static field, so later calls return the stored string without
 * checking the file system again. init must therefore run before any getter, because the first
 * getAppCachePath call fixes the base for every subfolder.
 */
package com.elroza.andlib.x.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * App相关目录
 *
 */

public final class AppDirUtils {

    private final static String TAG = "AppDirUtils";

    private final static String APP_CACHE_DIR_NAME = "app_cache";
    private final static String IMAGES_DIR_NAME = "images";
    private final static String VIDEO_DIR_NAME = "video";
    private final static String VOICE_DIR_NAME = "voice";
    private final static String DOWNLOAD_DIR_NAME = "download";
    private final static String COMPRESS_DIR_NAME = "compress";
    private final static String CAMERA_DIR_NAME = "camera";
    private static String appCachePath;
    private static String imagesPath;
    private static String videoPath;
    private static String videoCachePath;
    private static String downloadPath;
    private static String compressPath;
    private static String cameraPath;

    /**
     * Set only by init and null until then.
     */
    private static File cacheDir;  //app缓存目录

    private AppDirUtils() {
    }

    /**
     * 务必初始化后才能使用目录
     */
    public static void init(Context context) {
        // init cache dir
        initCacheDir(context);

    }

    private static void initCacheDir(Context context) {
        // init cache dir
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        Log.d(TAG, "CacheDir: " + cacheDir);
    }


    public static String getCompressPath() {
        if (compressPath == null) {
            // Example: this gives <cacheDir>/app_cache/compress; the other getters follow the same
            // pattern with their own folder names.
            File compressDir = ensureChildDirPath(getAppCachePath(), COMPRESS_DIR_NAME);
            if (compressDir != null)
                compressPath = compressDir.getAbsolutePath();
        }
        return compressPath;
    }

    public static String getDownloadPath() {
        if (downloadPath == null) {
            File downloadDir = ensureChildDirPath(getAppCachePath(), DOWNLOAD_DIR_NAME);
            if (downloadDir != null)
                downloadPath = downloadDir.getAbsolutePath();
        }
        return downloadPath;
    }

    public static String getImagesPath() {
        if (imagesPath == null) {
            File imagesPathDir = ensureChildDirPath(getAppCachePath(), IMAGES_DIR_NAME);
            if (imagesPathDir != null)
                imagesPath = imagesPathDir.getAbsolutePath();
        }
        return imagesPath;
    }

    public static String getVideoPath() {
        if (videoPath == null) {
            File videoPathDir = ensureChildDirPath(getAppCachePath(), VIDEO_DIR_NAME);
            if (videoPathDir != null)
                videoPath = videoPathDir.getAbsolutePath();
        }
        return videoPath;
    }

    public static String getVideoCachePath() {
        if (videoCachePath == null) {
            // Uses VIDEO_DIR_NAME, so this resolves to the same folder as getVideoPath.
            File videoCacheDir = ensureChildDirPath(getAppCachePath(), VIDEO_DIR_NAME);
            if (videoCacheDir != null)
                videoCachePath = videoCacheDir.getAbsolutePath();
        }
        return videoCachePath;
    }

    public static String getAppCachePath() {
        if (appCachePath == null) {
            File appCacheDir = ensureChildDir(cacheDir, APP_CACHE_DIR_NAME);
            if (appCacheDir != null)
                appCachePath = appCacheDir.getAbsolutePath();
        }
        return appCachePath;
    }

    /**
     * Ensure child cache file directory, create it if not exists
     */
    private static File ensureChildDir(File parent, String child) {
        File childDir = new File(parent, child);
        if (!childDir.exists()) {
            // mkdirs also creates missing parent folders; the File is returned whether or not
            // creation succeeded.
            childDir.mkdirs();
        }
        return childDir;
    }


    public static String getCameraPath() {
        if (cameraPath == null) {
            File cameraDir = ensureChildDirPath(getAppCachePath(), CAMERA_DIR_NAME);
            if (cameraDir != null) {
                cameraPath = cameraDir.getAbsolutePath();
            }
        }
        return cameraPath;
    }

    /**
     * Public form of the same check, taking a full path string instead of a parent and child.
     */
    public static File ensureDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    private static File ensureChildDirPath(String parentPath, String child) {
        File f = new File(parentPath, child);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }


    /**
     * 创建文件，
     */
    public static File createChildFile(String childPath, String fileName) throws IOException {
        // Creates the folder first so createNewFile has somewhere to write. An existing file is
        // returned untouched, and an IOException from createNewFile reaches the caller.
        ensureDir(childPath);
        File f = new File(childPath, fileName);
        if (!f.exists()) {
            f.createNewFile();
        }
        return f;
    }


}
