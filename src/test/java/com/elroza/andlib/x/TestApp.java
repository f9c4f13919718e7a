package com.elroza.andlib.x;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The library's Application as an app subclasses it; also lets tests wait for main-thread callbacks.
 */
public class TestApp extends BaseApplication {

    public Context contextAtInit;

    @Override
    protected void onInit() {
        contextAtInit = getContext();
    }

    @Override
    protected boolean isDebugMode() {
        return false;
    }

    /** Runs the main looper until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
