package com.elroza.andlib.x.api.platform;

import com.elroza.andlib.x.tasker.Tasker;

/**
 * Runs work on the Android main thread (through Tasker).
 */
public class Platform {
    private static final Platform PLATFORM = new Platform();

    public static Platform get() {
        return PLATFORM;
    }

    public void execute(Runnable runnable) {
        Tasker.runOnUiThread(runnable);
    }
}
