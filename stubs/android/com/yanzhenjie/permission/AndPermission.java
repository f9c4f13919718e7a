// Stand-in for AndPermission 2.x (com.yanzhenjie.permission.AndPermission), written from this app's callers:
// the permission checks, the runtime request chain, the settings page and the APK install call.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Entry point: {@code with(source).runtime()...start()} asks for runtime permissions,
 * {@code with(source).install()...start()} hands an APK to the system installer.
 */
public final class AndPermission {

    private AndPermission() {
    }

    public static Option with(Context context) {
        return new Option(context, null);
    }

    public static Option with(Fragment fragment) {
        return new Option(fragment.getContext(), fragment);
    }

    /**
     * True when the system has granted every one of the permissions.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        return hasPermissions(fragment.getContext(), permissions);
    }

    /**
     * True when one of the permissions is denied and the system would no longer show its dialog
     * ("don't ask again"): only the settings page can grant it then. Meant for an onDenied answer.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
