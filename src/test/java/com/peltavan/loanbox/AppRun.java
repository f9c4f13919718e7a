package com.peltavan.loanbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elroza.andlib.x.api.ApiConfig;
import com.elroza.andlib.x.api.OkHttpClientFactory;
import com.elroza.andlib.x.api.RetrofitFactory;
import com.peltavan.loan.common.R;
import com.peltavan.loanserver.LoanServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as a user would: the server stand-in up, the launcher's activity
 * from the manifest, the permission dialog answered, the splash waited out on the main looper.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * For @BeforeClass: the server stand-in up before the app of the first test is created, and the
     * library's network singletons dropped, as an earlier test in this sandbox may have set them up
     * for another server; each app start then configures them as LBApp does.
     */
    public static void newProcess() throws Exception {
        LoanServer.start();
        LoanServer.reset();
        Field config = ApiConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        if (config.get(null) != null) {
            for (Class<?> type : new Class<?>[]{OkHttpClientFactory.class, RetrofitFactory.class, ApiConfig.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        }
    }

    /**
     * Taps the launcher icon, answers the permission dialog (grant or deny all), waits out the
     * splash and shows the screen it opens.
     */
    public static ActivityController<? extends Activity> launch(boolean grant) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // the first started intent is the system's permission dialog; the next one is the splash's
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        idleUntil(() -> splash.get().isFinishing());
        return Robolectric.buildActivity(activityClass(next[0]), next[0]).setup();
    }

    /** Idles until Home lists products; returns the screen. */
    public static Activity homeLoaded(ActivityController<? extends Activity> main) throws InterruptedException {
        idleUntil(() -> homeProducts(main.get()).getData().size() > 0);
        return main.get();
    }

    public static BaseQuickAdapter<?, ?> homeProducts(Activity main) {
        RecyclerView list = main.findViewById(R.id.rv_home_refresh_list);
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    public static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The shown view whose text is text, or null. */
    public static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Runs the main looper until done holds (the server answers on other threads). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
