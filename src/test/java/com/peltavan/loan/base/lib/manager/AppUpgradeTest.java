/*
 * Exercises the app's upgrade prompt end to end under Robolectric. Each test rewrites the
 * app-update response with LoanServer.patch, opens a screen, and waits for the CommonDialog to
 * appear in the activity's fragment manager. It then clicks the dialog's buttons and checks the
 * dialog text, toasts and started intents. AppRun.newProcess runs once for the class, while
 * tearDown resets the server and destroys whatever screen the test stored, so every test must
 * assign screen, through launch or directly. The helpers wait on conditions through
 * AppRun.idleUntil instead of fixed sleeps, and nextStarted consumes the shadow application's
 * queue of started activities.
 */
package com.peltavan.loan.base.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peltavan.loan.base.lib.R;
import com.peltavan.loan.base.lib.widgets.CommonDialog;
import com.peltavan.loan.user.ui.SettingActivity;
import com.peltavan.loanbox.AppRun;
import com.peltavan.loanbox.LBApp;
import com.peltavan.loanbox.ShadowDexFile;
import com.peltavan.loanserver.LoanServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The upgrade flow as the app runs it: Home checks on resume, Settings on "check for update",
 * against the server stand-in (installed version 1.1.1, the manifest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LBApp.class, shadows = ShadowDexFile.class)
public class AppUpgradeTest {

    /**
     * Server path of the upgrade package; the tests throttle or fail this path, and the browser
     * test appends it without its leading slash.
     */
    private static final String APK = "/apk/loanbox-1.0.1.apk";
    /**
     * Captures the number right before a trailing percent sign, e.g. "Downloading 42.5%" yields
     * "42.5"; text that does not end in % gives no match.
     */
    private static final Pattern PERCENT = Pattern.compile("([0-9.]+)%$");

    private Application app;
    /**
     * Set by launch or by a test that builds its own activity; tearDown dereferences it, so a test
     * that leaves it null fails in teardown.
     */
    private ActivityController<?> screen;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.newProcess();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Server overrides are cleared so that patches, delays and failures do not carry into the
        // next test.
        LoanServer.reset();
        screen.pause().stop().destroy();
    }

    private FragmentActivity launch() throws Exception {
        screen = AppRun.launch(true);
        return (FragmentActivity) screen.get();
    }

    @Test
    public void homeShowsNewerVersionDownloadsWithProgressAndStartsInstaller() throws Exception {
        LoanServer.patch("{\"app\":{\"latestVersion\":\"1.1.2\"}}");
        // Throttles the package download so the dialog passes through several progress values that
        // the poll below can sample.
        LoanServer.slow(APK, 100);
        CommonDialog dialog = awaitDialog(launch());
        assertEquals("1. Faster loan list\n2. Fixes for login", text(dialog, R.id.tv_common_dialog_content));
        assertEquals("Upgrade", text(dialog, R.id.tv_common_dialog_positive));
        assertEquals("Cancel", text(dialog, R.id.tv_common_dialog_negative));
        assertTrue(dialog.isCancelable());

        dialog.getView().findViewById(R.id.tv_common_dialog_positive).performClick();
        final List<Float> progress = new ArrayList<>();
        // Records a percentage only when it differs from the last one recorded, so repeated reads
        // of the same value while idling add nothing; the wait ends once the content shows the
        // success tip.
        AppRun.idleUntil(() -> {
            Matcher m = PERCENT.matcher(text(dialog, R.id.tv_common_dialog_content));
            if (m.find() && (progress.isEmpty() || progress.get(progress.size() - 1) != Float.parseFloat(m.group(1)))) {
                progress.add(Float.parseFloat(m.group(1)));
            }
            return text(dialog, R.id.tv_common_dialog_content).equals(app.getString(R.string.app_upgrade_success_tip));
        });
        // Progress must be seen at least twice and must rise strictly, e.g. [12.0, 57.5, 100.0]
        // passes while [40.0, 30.0] fails.
        assertTrue(progress.toString(), progress.size() >= 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        // After success the positive button turns into the install action.
        assertEquals(app.getString(R.string.app_install), text(dialog, R.id.tv_common_dialog_positive));

        // the installer got the downloaded file through the app's FileProvider
        Intent install = nextStarted(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The download is expected at app_cache/download/<package>-upgrade.apk under the external
        // cache directory, and its URI is matched against what the installer received.
        File apk = new File(app.getExternalCacheDir(), "app_cache/download/" + app.getPackageName() + "-upgrade.apk");
        // The expected content URI comes from the provider registered under the package name plus
        // ".fileProvider".
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileProvider", apk), install.getData());
        byte[] served = Files.readAllBytes(apk.toPath());
        // The file must be more than 262144 bytes and start with "PK", the zip signature, since
        // APK files are zip archives.
        assertTrue(served.length > 256 * 1024);
        assertEquals("PK", new String(served, 0, 2, "ISO-8859-1"));
    }

    @Test
    public void forcedUpgradeCannotBeDismissedAndShowsOnce() throws Exception {
        // With upgradeType "1" the prompt is forced: it shows only the single button and cannot be
        // cancelled.
        LoanServer.patch("{\"app\":{\"latestVersion\":\"1.2.0\",\"upgradeType\":\"1\"}}");
        FragmentActivity main = launch();
        CommonDialog dialog = awaitDialog(main);
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.ll_common_dialog_double).getVisibility());
        assertEquals("Upgrade now", text(dialog, R.id.tv_common_dialog_single));

        assertFalse(dialog.isCancelable());
        // A back press on the non-cancelable dialog must leave it attached and showing.
        dialog.getDialog().onBackPressed();
        AppRun.idleUntil(() -> true);
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());

        // Home checks again on each resume: still the one dialog
        String before = LoanServer.lastRequest("/api/app/update").get("timestamp");
        // The timestamp read just before lets the wait below detect the update request made by
        // this resume.
        screen.pause().resume();
        AppRun.idleUntil(() -> !before.equals(LoanServer.lastRequest("/api/app/update").get("timestamp")));
        // Idles a further 500 ms of wall time so that a second dialog, if the resume produced one,
        // has time to attach before counting.
        long end = System.currentTimeMillis() + 500;
        AppRun.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, dialogs(main).size());
    }

    @Test
    public void browserWayOpensTheUrl() throws Exception {
        LoanServer.patch("{\"app\":{\"latestVersion\":\"1.1.2\",\"upgradeWay\":\"1\"}}");
        CommonDialog dialog = awaitDialog(launch());
        dialog.getView().findViewById(R.id.tv_common_dialog_positive).performClick();
        Intent browser = nextStarted(Intent.ACTION_VIEW);
        // The browser gets the package URL built from the server's start value plus APK with its
        // first character dropped.
        assertEquals("https://" + LoanServer.start() + APK.substring(1), browser.getDataString());
    }

    @Test
    public void manualCheckOfTheSameVersionToasts() throws Exception {
        LoanServer.patch("{\"app\":{\"latestVersion\":\"1.1.1\"}}");
        // Settings is built directly rather than through launch; storing it in screen lets
        // tearDown destroy it.
        screen = Robolectric.buildActivity(SettingActivity.class).setup();
        FragmentActivity setting = (FragmentActivity) screen.get();
        setting.findViewById(com.peltavan.loan.user.R.id.fl_check_app_update).performClick();
        AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.app_no_upgrade_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogs(setting).isEmpty());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        LoanServer.patch("{\"app\":{\"latestVersion\":\"1.1.2\"}}");
        // The package path answers 404, so the download fails and the dialog switches to the
        // failure tip.
        LoanServer.fail(APK, 404);
        CommonDialog dialog = awaitDialog(launch());
        dialog.getView().findViewById(R.id.tv_common_dialog_positive).performClick();
        AppRun.idleUntil(() -> text(dialog, R.id.tv_common_dialog_content).equals(app.getString(R.string.app_upgrade_failed_tip)));
        assertEquals(app.getString(R.string.app_upgrade_retry), text(dialog, R.id.tv_common_dialog_positive));
        // A failed download must not start the installer.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // With 0 the package is served again, which the success wait that follows relies on.
        LoanServer.fail(APK, 0);
        dialog.getView().findViewById(R.id.tv_common_dialog_positive).performClick();
        AppRun.idleUntil(() -> text(dialog, R.id.tv_common_dialog_content).equals(app.getString(R.string.app_upgrade_success_tip)));
        assertEquals(Intent.ACTION_VIEW, nextStarted(Intent.ACTION_VIEW).getAction());
    }

    private static CommonDialog awaitDialog(FragmentActivity activity) throws InterruptedException {
        // getDialog stays null until the fragment has created its Dialog, so the wait needs both a
        // CommonDialog and its Dialog.
        AppRun.idleUntil(() -> !dialogs(activity).isEmpty() && dialogs(activity).get(0).getDialog() != null);
        CommonDialog dialog = dialogs(activity).get(0);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static List<CommonDialog> dialogs(FragmentActivity activity) {
        List<CommonDialog> dialogs = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonDialog) {
                dialogs.add((CommonDialog) fragment);
            }
        }
        return dialogs;
    }

    private static String text(CommonDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /**
     * Pops started intents until one has the requested action; intents with other actions are
     * consumed and dropped, and the one-element array lets the lambda hand the match back.
     */
    private Intent nextStarted(String action) throws InterruptedException {
        final Intent[] found = new Intent[1];
        AppRun.idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = action.equals(i.getAction()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
