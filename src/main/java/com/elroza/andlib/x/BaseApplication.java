/*
 * Application base whose onCreate stores itself as the static context, sets Logger from
 * isDebugMode(), sets up AppDirUtils and registers activity callbacks before handing over to
 * onInit(). getContext(), showToast() and Toaster all read that static context, so they work only
 * once onCreate has run.
 */
package com.elroza.andlib.x;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elroza.andlib.x.log.Logger;
import com.elroza.andlib.x.utils.ActManager;
import com.elroza.andlib.x.utils.AppDirUtils;
import com.elroza.andlib.x.utils.Toaster;

/**
 * The app's Application base: keeps the app context, sets up the app directories, keeps
 * ActManager's activity stack, then hands over to the subclass's onInit.
 */
public abstract class BaseApplication extends Application {

    /**
     * Set in onCreate and null until then; Toaster builds every toast with it.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void showToast(String msg) {
        Toaster.showShortToast(msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Set before onInit so any logging during the subclass's setup already follows
        // isDebugMode().
        Logger.setEnabled(isDebugMode());
        AppDirUtils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Registered on the application, so each activity created from here on is tracked;
                // it is paired with removeActivity in onActivityDestroyed.
                ActManager.addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActManager.removeActivity(activity);
            }
        });
        // Called last, so the subclass finds the context, directories and activity tracking
        // already in place.
        onInit();
    }

    protected abstract void onInit();

    protected abstract boolean isDebugMode();
}
