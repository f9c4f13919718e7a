/*
 * Handler that wraps message dispatch so an Exception or Error thrown by a posted callback is
 * logged at debug level instead of propagating; Tasker uses it for the main-thread handler and for
 * named worker handlers.
 */
package com.elroza.andlib.x.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 异步线程-UIHandler
 */
public final class TaskUIHandler extends Handler {
    private static final String TAG = "TaskUIHandler";

    public TaskUIHandler(Looper myLooper) {
        super(myLooper);
    }

    public TaskUIHandler() {
    }

    public TaskUIHandler(Looper looper, Callback callback) {
        super(looper, callback);

    }

    public TaskUIHandler(Callback callback) {
        super(callback);
    }

    /***
     * try and catch exception when system Exception And Error
     * @param msg
     */
    @Override
    public void dispatchMessage(Message msg) {
        // Catching Error as well keeps the Looper's loop running after a failing callback; that
        // message is simply consumed.
        try {
            super.dispatchMessage(msg);
        } catch (Exception exception) {
            Log.d(TAG, "<-- FutureTask --> : dispatchMessage Exception " + msg + " , " + exception);
        } catch (Error error) {
            Log.d(TAG, "<-- FutureTask --> : dispatchMessage error " + msg + " , " + error);
        }
    }
}
