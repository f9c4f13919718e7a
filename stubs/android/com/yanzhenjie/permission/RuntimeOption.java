// Stand-in for AndPermission 2.x (the runtime option object: runtime().permission(...) / runtime().setting()),
// written from this app's callers.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * Runtime permissions of one source: a request for some permissions, or the app's settings page where
 * the user can grant what was always denied.
 */
public class RuntimeOption {

    private final Context context;
    private final Fragment fragment;

    RuntimeOption(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(context, fragment).permission(permissions);
    }

    public SettingRequest setting() {
        return new SettingRequest();
    }

    /**
     * Opens this app's details page in the system settings; its result comes back to the source's
     * onActivityResult with the given request code.
     */
    public class SettingRequest {

        public void start(int requestCode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
