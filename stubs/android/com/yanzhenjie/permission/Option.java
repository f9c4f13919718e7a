// Stand-in for AndPermission 2.x (the options object that AndPermission.with(...) returns), written from this
// app's callers.
package com.yanzhenjie.permission;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * What {@link AndPermission#with} returns: the kinds of request made for one source (a context, an
 * activity or a fragment).
 */
public class Option {

    private final Context context;
    private final Fragment fragment;

    Option(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(context, fragment);
    }

    public InstallRequest install() {
        return new InstallRequest(context);
    }
}
