/*
 * Posts each toast to the main thread through Tasker, so worker threads can show messages. The
 * toast uses BaseApplication's context, so the application must have been created first.
 */
package com.elroza.andlib.x.utils;

import android.widget.Toast;

import com.elroza.andlib.x.BaseApplication;
import com.elroza.andlib.x.tasker.Tasker;

/**
 * Toasts on the application context, callable from any thread.
 */
public final class Toaster {

    private Toaster() {
    }

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        Tasker.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // msg and duration are final so the Runnable can capture them; the Toast is
                // created on the UI thread.
                Toast.makeText(BaseApplication.getContext(), msg, duration).show();
            }
        });
    }
}
