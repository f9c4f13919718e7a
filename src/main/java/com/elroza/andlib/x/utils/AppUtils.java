package com.elroza.andlib.x.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App package information.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
