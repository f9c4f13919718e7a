/*
 * Measures and empties the app's two cache directories, internal and external. getTotalCacheSize
 * adds getFolderSize over both and turns the byte count into text through formatSize;
 * clearAllCache runs deleteDir on each. When either directory is null or absent, its helper counts
 * or deletes nothing for it.
 */
package com.peltavan.loan.base.lib.utis;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's caches: the internal cache dir and the external one.
 */
public final class CacheManager {

    private CacheManager() {
    }

    /**
     * Total size of both caches, e.g. "0MB", "512KB", "1.25MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * Deletes what the directory holds; the directory itself stays.
     */
    private static void deleteDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The subdirectory is emptied first because File.delete does not remove a
                // directory that still has entries.
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        // Units step by 1024: 524,288 bytes is 512 KB, giving "512KB"; 1,310,720 bytes is 1280 KB,
        // then 1.25 MB, giving "1.25MB"; anything under 1024 bytes reads "0MB".
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0MB";
        }
        double mb = kb / 1024.0;
        if (mb < 1) {
            return String.format(Locale.US, "%.0fKB", kb);
        }
        double gb = mb / 1024.0;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", gb);
    }
}
