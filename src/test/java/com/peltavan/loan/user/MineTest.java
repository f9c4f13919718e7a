/*
 * Drives the Mine tab and the screens it opens under Robolectric against LoanServer, both signed
 * out and signed in. freshStart resets the server, points ARouter's stored context at the current
 * application by reflection and logs the user out, so each test starts signed out. Waiting goes
 * through AppRun.idleUntil. nextStarted() idles the main looper once and pops the next started
 * activity, reading each screen opened by a click or an ARouter path as an intent, and open()
 * builds it. Every controller is kept in opened for close(). signedInMine launches the app, logs
 * in through the login route, shows the Mine tab and waits for the repayment badge.
 */
package com.peltavan.loan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.peltavan.loanbox.AppRun.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elroza.andlib.x.widgets.NiceLoading;
import com.elroza.andlib.x.widgets.refresh.RefreshLayout;
import com.elroza.andlib.x.widgets.refresh.RefreshStatus;
import com.peltavan.loan.base.lib.HttpUrl;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.base.lib.manager.UserManager;
import com.peltavan.loan.common.ui.LoginAndRegisterActivity;
import com.peltavan.loan.h5.H5WebViewActivity;
import com.peltavan.loan.main.ui.LoanProductDetailActivity;
import com.peltavan.loan.main.ui.OrderActivity;
import com.peltavan.loan.user.ui.AboutUsActivity;
import com.peltavan.loan.user.ui.FeedbackActivity;
import com.peltavan.loan.user.ui.LoanBrowserRecordsActivity;
import com.peltavan.loan.user.ui.SettingActivity;
import com.peltavan.loanbox.AppRun;
import com.peltavan.loanbox.LBApp;
import com.peltavan.loanbox.ShadowDexFile;
import com.peltavan.loanserver.LoanServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mine tab and the screens it opens, run from the launcher against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LBApp.class, shadows = ShadowDexFile.class)
public class MineTest {

    /**
     * The phone number logIn types, also the key for the SMS outbox and the feedback the server
     * stores.
     */
    private static final String PHONE = "081234567890";
    /**
     * Controllers of every screen built during a test, destroyed in close() unless already
     * destroyed.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, before any test.
        AppRun.newProcess();
    }

    /**
     * The sandbox keeps static state between tests: ARouter's first application (its init runs
     * once) and UserManager's user in memory.
     */
    @Before
    public void freshStart() throws Exception {
        // Undoes any patch() or fail() left by the previous test.
        LoanServer.reset();
        // mContext is a static field of ARouter's internal class, so it is set with a null target.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        // Navigation then starts screens from the current test's application, where the shadow
        // records them.
        context.set(null, RuntimeEnvironment.getApplication());
        // Each test starts signed out.
        UserManager.logout();
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> controller : opened) {
            // Screens already finished by the app may already be destroyed, so only live ones are
            // driven through pause, stop and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void signedOutEveryEntryOpensLoginAndLoggingInFillsTheHeader() throws Exception {
        Activity main = showMine(launch());
        // The signed-out header texts, read from the launcher's Mine tab.
        assertEquals("Not logged in", text(main, R.id.tv_mine_user_name));
        assertEquals("Tap to log in", text(main, R.id.tv_mine_user_second_text));

        Intent login = null;
        // Ten entries, each of which must lead to the login screen while signed out; the last
        // intent is kept to log in with.
        for (int id : new int[]{R.id.iv_mine_setting, R.id.ll_mine_user_info_root, R.id.iv_mine_avatar,
                R.id.tv_mine_order_func_more, R.id.fl_mine_order_undone_root, R.id.fl_mine_order_repayment_root,
                R.id.fl_mine_repayment_done_root, R.id.tv_mine_browser_record, R.id.tv_mine_about_us, R.id.tv_mine_fqa}) {
            login = click(main, id);
            assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        }
        logIn(login);

        assertEquals(PHONE, text(main, R.id.tv_mine_user_name));
        // The second header line is hidden once signed in.
        assertEquals(View.GONE, main.findViewById(R.id.tv_mine_user_second_text).getVisibility());
        // the login loads the badge, and showing the tab again loads it again
        TextView repayment = main.findViewById(R.id.tv_mine_order_repayment_tip);
        // The first badge comes from the two status 7 orders the server starts with.
        AppRun.idleUntil(() -> "2".equals(repayment.getText().toString()));
        // The patch leaves a single status 7 order for this phone.
        LoanServer.patch("{\"orders\":[{\"phone\":\"" + PHONE + "\",\"platformNo\":\"P001\",\"status\":7}]}");
        // Switching to another tab and back reloads the badge, so it drops from 2 to 1.
        main.findViewById(R.id.rb_tab_main_loan).performClick();
        showMine(main);
        AppRun.idleUntil(() -> "1".equals(repayment.getText().toString()));
    }

    @Test
    public void signedInShowsTheServersBadgeAndEachEntryOpensItsScreen() throws Exception {
        Activity main = signedInMine();
        TextView repayment = main.findViewById(R.id.tv_mine_order_repayment_tip);
        // /api/user/index_native is merged into the stored user
        AppRun.idleUntil(() -> "Budi Santoso".equals(UserManager.getUserInfo().getUnMarkRealName()));
        assertEquals(PHONE, UserManager.getUserInfo().getRealPhone());
        assertEquals(PHONE, text(main, R.id.tv_mine_user_name));
        ImageView avatar = main.findViewById(R.id.iv_mine_avatar);
        // The avatar counts as loaded once a BitmapDrawable has replaced the placeholder.
        AppRun.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // the two orders of status 7 on the server
        assertEquals(View.VISIBLE, repayment.getVisibility());
        assertEquals("2", repayment.getText().toString());
        // The undone-orders badge stays hidden with the server's default orders.
        assertEquals(View.GONE, main.findViewById(R.id.tv_mine_repayment_order_undone_tip).getVisibility());

        assertEquals(SettingActivity.class.getName(), click(main, R.id.iv_mine_setting).getComponent().getClassName());
        int[] orders = {R.id.tv_mine_order_func_more, R.id.fl_mine_order_undone_root,
                R.id.fl_mine_order_repayment_root, R.id.fl_mine_repayment_done_root};
        // The four order entries open OrderActivity with index 0 to 3, in the order listed.
        for (int i = 0; i < orders.length; i++) {
            Intent order = click(main, orders[i]);
            assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
            assertEquals(i, order.getIntExtra("index", -1));
        }
        assertEquals(LoanBrowserRecordsActivity.class.getName(), click(main, R.id.tv_mine_browser_record).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), click(main, R.id.tv_mine_about_us).getComponent().getClassName());
        Intent faq = click(main, R.id.tv_mine_fqa);
        assertEquals(H5WebViewActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ entry opens the web screen on the help URL, with its toolbar turned off.
        assertEquals(HttpUrl.getHelpUrl(), faq.getStringExtra("Url"));
        assertFalse(faq.getBooleanExtra("ShowToolbar", true));
        // Signed in, the user info row starts no screen, so nextStarted() returns null.
        assertNull(click(main, R.id.ll_mine_user_info_root));
    }

    @Test
    public void settingsClearTheCacheShowTheVersionAndLogOutToMine() throws Exception {
        Activity main = signedInMine();
        // A 4096-byte file in the cache directory, so the cache size label cannot read 0MB.
        File junk = new File(main.getCacheDir(), "images/a.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        Activity setting = open(click(main, R.id.iv_mine_setting));
        assertEquals("Settings", ((TextView) setting.findViewById(R.id.lb_base_toolbar_title)).getText().toString());
        // The size label is compared only with 0MB, not with an exact figure.
        assertNotEquals("0MB", text(setting, R.id.tv_setting_cache));

        // the server's 1.0.1 is older than 1.1.1: "check for update" finds nothing, the label stays
        setting.findViewById(R.id.fl_check_app_update).performClick();
        String latest = setting.getString(R.string.app_no_upgrade_tip);
        AppRun.idleUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        // The update check sends the app's own version, 1.1.1.
        assertEquals("1.1.1", LoanServer.lastRequest("/api/app/update").get("version"));
        assertEquals("Version 1.1.1", text(setting, R.id.tv_version));

        setting.findViewById(R.id.fl_clear).performClick();
        // the files are deleted off the main thread, which is not run meanwhile
        for (long end = System.currentTimeMillis() + 5000; junk.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertFalse(junk.exists());
        // The label changes only once the main looper runs the result.
        AppRun.idleUntil(() -> "0MB".equals(text(setting, R.id.tv_setting_cache)));
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());

        // The two agreement entries open their fixed URLs from HttpUrl.
        assertEquals(HttpUrl.getServiceProtocolUrl(), click(setting, R.id.tv_account_service_protocol).getStringExtra("Url"));
        assertEquals(HttpUrl.getPrivacyUrl(), click(setting, R.id.tv_account_service_privacy_policy).getStringExtra("Url"));

        // A latest version of 1.2.0 is newer than 1.1.1, so a newly opened settings screen shows
        // the update label instead of the version.
        LoanServer.patch("{\"app\":{\"latestVersion\":\"1.2.0\"}}");
        Activity newer = open(click(main, R.id.iv_mine_setting));
        AppRun.idleUntil(() -> "New version available".equals(text(newer, R.id.tv_version)));

        // Logging out finishes settings, shows a toast, and resets the launcher's header and
        // repayment badge.
        withText(newer, "Log out").performClick();
        assertFalse(UserManager.isLoggedIn());
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(newer.isFinishing());
        assertEquals("Not logged in", text(main, R.id.tv_mine_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.tv_mine_order_repayment_tip).getVisibility());
    }

    @Test
    public void aboutUsShowsTheServiceContactsAsLinksWithoutUnderline() throws Exception {
        Activity main = signedInMine();
        // a phone in Indonesia, where the service number is a local one
        shadowOf(main.getSystemService(TelephonyManager.class)).setSimCountryIso("id");
        Activity about = open(click(main, R.id.tv_mine_about_us));
        TextView email = about.findViewById(R.id.tv_about_us_email);
        // The contacts arrive from the server, so the test waits until the email field has text.
        AppRun.idleUntil(() -> email.getText().length() > 0);

        assertEquals("Version 1.1.1", text(about, R.id.tv_version));
        assertEquals("support@loanbox.example", text(about, R.id.tv_about_us_email));
        assertEquals("021-5550-1234", text(about, R.id.tv_about_us_phone));
        String[] schemes = {"mailto:", "tel:"};
        int[] ids = {R.id.tv_about_us_email, R.id.tv_about_us_phone};
        for (int i = 0; i < ids.length; i++) {
            // The contact text must carry a URLSpan whose URL starts with mailto: for the email
            // and tel: for the phone.
            Spanned linked = (Spanned) ((TextView) about.findViewById(ids[i])).getText();
            assertTrue(linked.getSpans(0, linked.length(), URLSpan.class)[0].getURL().startsWith(schemes[i]));
            // Every CharacterStyle on the text is applied to a fresh paint, and underline must be
            // off after all of them.
            TextPaint paint = new TextPaint();
            for (CharacterStyle style : linked.getSpans(0, linked.length(), CharacterStyle.class)) {
                style.updateDrawState(paint);
            }
            assertFalse(paint.isUnderlineText());
        }
        // The feedback button on About opens FeedbackActivity.
        assertEquals(FeedbackActivity.class.getName(), click(about, R.id.btn_about_us_feedback).getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsBothFieldsAndIsKeptByTheServer() throws Exception {
        signedInMine();
        // The feedback screen is opened by its route, not from About.
        Activity feedback = open(navigate("/mine/feedback"));
        ((EditText) feedback.findViewById(R.id.edt_feedback_title)).setText("Slow list");
        // The counter shows the title's length over its limit: Slow list is 9 characters of 30.
        assertEquals("9/30", text(feedback, R.id.tv_limit_title));

        // With only the title filled, a toast asks for both fields, the screen stays, and nothing
        // reaches the server.
        withText(feedback, "Submit").performClick();
        assertEquals("Please enter a title and your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertNull(LoanServer.lastRequest("/api/user/feedback"));

        ((EditText) feedback.findViewById(R.id.edt_feedback_desc)).setText("The loan list loads slowly");
        // The description is 26 characters of 300.
        assertEquals("26/300", text(feedback, R.id.tv_limit_desc));
        withText(feedback, "Submit").performClick();
        AppRun.idleUntil(feedback::isFinishing);
        assertEquals("Thank you, your feedback has been received", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = new HashMap<>();
        sent.put("title", "Slow list");
        sent.put("content", "The loan list loads slowly");
        // The server keeps the title and content under the signed-in phone.
        assertEquals(Collections.singletonList(sent), LoanServer.feedback(PHONE));
    }

    @Test
    public void browseRecordsListTheProductsBrowsedFromTheLoanTab() throws Exception {
        Activity main = signedInMine();
        Activity records = open(click(main, R.id.tv_mine_browser_record));
        // nothing browsed yet: the retry title, which reloads
        AppRun.idleUntil(() -> withText(records, "Tap to refresh") != null);

        main.findViewById(R.id.rb_tab_main_loan).performClick();
        RecyclerView loans = main.findViewById(R.id.rv_loan_list_root);
        AppRun.idleUntil(() -> loans.getAdapter() != null && loans.getAdapter().getItemCount() > 1);
        List<String> browsed = new ArrayList<>();
        // Rows 1 then 0, each added at the front, so browsed ends as row 0 then row 1, the newest
        // browse first.
        for (int i = 1; i >= 0; i--) {
            Intent detail = clickItem(loans, i);
            assertEquals(LoanProductDetailActivity.class.getName(), detail.getComponent().getClassName());
            String platformNo = ((Product) detail.getSerializableExtra("product")).getPlatformNo();
            open(detail);
            // Each browse report is awaited before the next row is opened, so the two reports keep
            // their order.
            AppRun.idleUntil(() -> LoanServer.lastRequest("/api/browse/user_operate") != null
                    && platformNo.equals(LoanServer.lastRequest("/api/browse/user_operate").get("platformNo")));
            browsed.add(0, platformNo);
        }

        // The retry reloads the records screen, which was opened before the browsing.
        withText(records, "Tap to refresh").performClick();
        RecyclerView list = records.findViewById(R.id.rv_loan_browser_records_list);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(browsed, platformNos(list));
        // the holder over the list is in its content state, not the loading one
        ViewGroup states = (ViewGroup) records.findViewById(R.id.rl_loan_browser_records_root).getParent();
        assertEquals(NiceLoading.STATE_CONTENT, states.getChildAt(states.getChildCount() - 1).getTag());
        // Tapping a record opens the detail for that product.
        Intent detail = clickItem(list, 0);
        assertEquals(browsed.get(0), ((Product) detail.getSerializableExtra("product")).getPlatformNo());
    }

    @Test
    public void serverErrorsLeaveEachScreenUsable() throws Exception {
        String failure = "Service unavailable, try again later";
        Activity main = launch();
        logIn(navigate("/main/login/register"));
        String[] paths = {"/api/user/index_native", "/api/my/info", "/api/app/update", "/api/app/client",
                "/api/user/feedback", "/api/browse/userlist"};
        for (String path : paths) {
            // Six endpoints fail together, covering the Mine header and badge, update, about,
            // feedback and records.
            LoanServer.fail(path, 200);
        }
        showMine(main);
        AppRun.idleUntil(() -> LoanServer.lastRequest("/api/my/info") != null && LoanServer.lastRequest("/api/user/index_native") != null);
        settle();
        // The header keeps the phone from the login, and the badge stays hidden when my/info
        // fails.
        assertEquals(PHONE, text(main, R.id.tv_mine_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.tv_mine_order_repayment_tip).getVisibility());

        Activity setting = open(click(main, R.id.iv_mine_setting));
        setting.findViewById(R.id.fl_check_app_update).performClick();
        settle();
        // The update check's loading dialog is dismissed after the failure, and the version label
        // is unchanged.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Version 1.1.1", text(setting, R.id.tv_version));
        setting.findViewById(R.id.fl_clear).performClick();
        // Clearing the cache does not depend on the server, so it still succeeds.
        AppRun.idleUntil(() -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast()));

        Activity about = open(click(main, R.id.tv_mine_about_us));
        settle();
        // The about contacts stay empty when their request fails.
        assertEquals("", text(about, R.id.tv_about_us_email));
        Activity feedback = open(click(about, R.id.btn_about_us_feedback));
        ((EditText) feedback.findViewById(R.id.edt_feedback_title)).setText("Hello");
        ((EditText) feedback.findViewById(R.id.edt_feedback_desc)).setText("World");
        withText(feedback, "Submit").performClick();
        // The failed submit shows the failure toast, keeps the screen open and dismisses its
        // dialog.
        AppRun.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clears earlier toasts, so the wait only matches a toast from the records screen.
        ShadowToast.reset();
        Activity records = open(click(main, R.id.tv_mine_browser_record));
        AppRun.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        // a failed pull-to-refresh ends, and the next pull works
        ShadowToast.reset();
        RefreshLayout refresh = records.findViewById(R.id.rl_loan_browser_records_root);
        // autoRefresh starts the refresh without a touch gesture.
        refresh.autoRefresh();
        AppRun.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(RefreshStatus.NONE, refresh.getStatus());
        // The records path answers again, and with nothing browsed the retry title comes back.
        LoanServer.fail("/api/browse/userlist", 0);
        refresh.autoRefresh();
        // Checked right away, so the refresh is known to have started before the wait.
        assertEquals(RefreshStatus.REFRESHING, refresh.getStatus());
        AppRun.idleUntil(() -> withText(records, "Tap to refresh") != null);
    }

    @Test
    public void userTestActivityShowsItsLayout() throws Exception {
        // UserTestActivity is built from a plain intent, outside ARouter.
        Activity test = open(new Intent(RuntimeEnvironment.getApplication(), UserTestActivity.class));
        assertTrue(withText(test, "User module").isShown());
    }

    private Activity signedInMine() throws Exception {
        Activity main = launch();
        logIn(navigate("/main/login/register"));
        showMine(main);
        TextView repayment = main.findViewById(R.id.tv_mine_order_repayment_tip);
        // The visible badge shows that the signed-in Mine data has loaded before a test uses it.
        AppRun.idleUntil(() -> repayment.getVisibility() == View.VISIBLE);
        return main;
    }

    private Activity showMine(Activity main) throws Exception {
        main.findViewById(R.id.rb_tab_main_mine).performClick();
        // The Mine tab's views are inflated once the header name view can be found.
        AppRun.idleUntil(() -> main.findViewById(R.id.tv_mine_user_name) != null);
        return main;
    }

    /** Signs in on the login screen this intent opens, with the SMS code the server sent. */
    private void logIn(Intent login) throws Exception {
        Activity screen = open(login);
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(PHONE);
        screen.findViewById(R.id.tv_login_auth_code).performClick();
        // Polls until the server has an SMS code for PHONE after the code button is tapped.
        AppRun.idleUntil(() -> LoanServer.outbox(PHONE) != null);
        ((EditText) screen.findViewById(R.id.et_login_auth_code)).setText(LoanServer.outbox(PHONE));
        screen.findViewById(R.id.btn_login_register).performClick();
        // Finishing marks a completed login; the started-activity queue is left as it is.
        AppRun.idleUntil(screen::isFinishing);
    }

    private static Intent navigate(String path) {
        ARouter.getInstance().build(path).navigation();
        // The intent of the screen the route starts, or null if none started.
        return nextStarted();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStarted();
    }

    /**
     * A 720 by 2560 px layout binds the first rows; positions are used as they are, with no header
     * offset.
     */
    private static Intent clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted();
    }

    private static List<String> platformNos(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        // Platform numbers in adapter order.
        for (Object product : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            numbers.add(((Product) product).getPlatformNo());
        }
        return numbers;
    }

    private static Intent nextStarted() {
        // One idle runs the click or navigation, then the next started intent is popped, or null
        // if none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Builds the screen named by the intent and records its controller for close().
        opened.add(Robolectric.buildActivity(type, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    private Activity launch() throws Exception {
        // The launcher controller is recorded like every other screen.
        opened.add(AppRun.launch(true));
        return opened.get(opened.size() - 1).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets answers in flight arrive and animations end. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 25 ms real sleep and 100 ms of looper time: about half a second of real
        // time and two seconds on the looper clock.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
