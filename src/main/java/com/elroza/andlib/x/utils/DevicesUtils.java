/*
 * Returns a device identifier: ANDROID_ID when the system gives a non-empty one, otherwise a
 * random UUID that is created once and kept in private preferences, so later calls return the same
 * value.
 */
package com.elroza.andlib.x.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity.
 */
public final class DevicesUtils {
    private static final String PREFS = "andlib_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private DevicesUtils() {
    }

    /**
     * The device's ANDROID_ID; where there is none, a random id kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_ID, null);
        // Only the first fallback call creates and stores the UUID. apply() writes asynchronously,
        // but the in-memory preferences return the new value at once.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
