/*
 * Drives the loan module's screens end to end under Robolectric, from the launcher through the
 * Loan tab list, product dispatch, the APK detail and the orders screen. Each test resets
 * LoanServer and launches the app through AppRun, then acts through clicks and synthetic touch
 * drags. The server answers on other threads, so every wait goes through until(), which runs the
 * main looper with its clock until a condition holds or 15 seconds pass, while settle() gives work
 * in flight a fixed stretch. started() reads screens launched by ARouter as intents, and open()
 * builds them, recording each controller in opened so close() can tear them down.
 */
package com.peltavan.loan.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elroza.andlib.x.widgets.NiceLoading;
import com.elroza.andlib.x.widgets.refresh.RefreshLayout;
import com.elroza.andlib.x.widgets.refresh.RefreshStatus;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.common.ui.LoginAndRegisterActivity;
import com.peltavan.loan.common.ui.MainActivity;
import com.peltavan.loan.main.LoanTestActivity;
import com.peltavan.loan.main.R;
import com.peltavan.loan.main.entity.ProductDetailsInfoEntity;
import com.peltavan.loan.main.weidgets.LoanAmountExplainDialog;
import com.peltavan.loanbox.AppRun;
import com.peltavan.loanbox.LBApp;
import com.peltavan.loanbox.ShadowDexFile;
import com.peltavan.loanserver.LoanServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

/**
 * The Loan tab, a product's dispatch and APK detail, and the orders screen, run from the launcher
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LBApp.class, shadows = ShadowDexFile.class)
public class LoanScreensTest {

    /**
     * The number logIn types; LoanServer.outbox is looked up by it to read the SMS code.
     */
    private static final String PHONE = "081234567890";
    /**
     * Every controller built during a test, the launcher first, so opened.get(0) is the launcher
     * and the last entry is the screen opened most recently; close() destroys those still alive.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * The launcher activity, where the tab bar and the Loan tab's views are searched by most
     * helpers.
     */
    private Activity main;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, before any test's launch().
        AppRun.newProcess();
    }

    @Before
    public void launch() throws Exception {
        LoanServer.start();
        // Reset follows start, so each test begins from the server's default data whatever patch()
        // or fail() the previous test left.
        LoanServer.reset();
        // Recorded first, which the tests rely on when they read opened.get(0) as the launcher.
        ActivityController<? extends Activity> controller = AppRun.launch(true);
        opened.add(controller);
        main = controller.get();
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> controller : opened) {
            // A test may already have destroyed a screen itself, as the orders test does, so only
            // live ones are driven to destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Undoes the computation scheduler and error handler the orders test installs, so later
        // tests do not run their delays on its TestScheduler.
        RxJavaPlugins.reset();
        // ARouter keeps the first app it was given; the next test's app sets it up again
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    @Test
    public void loanListPagesInEachSortAndTappingTheSortAgainFlipsItsOrderAndArrow() throws Exception {
        loanTab();
        // The default first page is ten products in recommend order.
        assertEquals(Arrays.asList("P001", "P002", "P003", "P004", "P005", "P006", "P007", "P008", "P009", "P010"), numbers());
        // assertList checks the last list query: sortType 1, orderBy asc, pageNum 1, and pageSize
        // 10.
        assertList("1", "asc", "1");
        // The active tab's arrow starts as ic_triangle_down, and the inactive tabs show
        // ic_triangle_up.
        assertArrow(R.id.iv_loan_tab_sort_recommend_icon, R.mipmap.ic_triangle_down);
        assertArrow(R.id.iv_loan_tab_sort_amount_icon, R.mipmap.ic_triangle_up);

        // A new tab asks for its own sortType, 4 here, ascending from page 1, and the first tap on
        // it turns its arrow down and the old tab's arrow up.
        sortBy(R.id.ll_loan_tab_sort_amount_root, "P012");
        assertList("4", "asc", "1");
        assertArrow(R.id.iv_loan_tab_sort_amount_icon, R.mipmap.ic_triangle_down);
        assertArrow(R.id.iv_loan_tab_sort_recommend_icon, R.mipmap.ic_triangle_up);
        // A second tap on the same tab flips to desc, so P006 leads, and the arrow becomes
        // ic_triangle_selected_up.
        sortBy(R.id.ll_loan_tab_sort_amount_root, "P006");
        assertList("4", "desc", "1");
        assertArrow(R.id.iv_loan_tab_sort_amount_icon, R.mipmap.ic_triangle_selected_up);

        // Moving to another tab resets the order to asc and sets the amount arrow back to
        // ic_triangle_up.
        sortBy(R.id.ll_loan_tab_sort_period_root, "P007");
        assertList("3", "asc", "1");
        assertArrow(R.id.iv_loan_tab_sort_amount_icon, R.mipmap.ic_triangle_up);
        sortBy(R.id.ll_loan_tab_sort_period_root, "P006");
        assertList("3", "desc", "1");

        // Recommend was not the active tab, so its first tap asks for asc again rather than
        // flipping.
        sortBy(R.id.ll_loan_tab_sort_recommend_root, "P001");
        assertList("1", "asc", "1");
        sortBy(R.id.ll_loan_tab_sort_recommend_root, "P012");
        assertList("1", "desc", "1");
        assertArrow(R.id.iv_loan_tab_sort_recommend_icon, R.mipmap.ic_triangle_selected_up);
        // Every sort change reloads page one only, so the rows are replaced, not appended.
        assertEquals(10, numbers().size());
    }

    @Test
    public void loadMoreAppendsUntilTheLastPageAndRefreshGoesBackToPageOne() throws Exception {
        loanTab();
        // pullUp scrolls to the last row and drags 600 px up, which asks for page 2; page 2 holds
        // only P011 and P012, so the list grows from 10 to 12.
        pullUp();
        until(() -> numbers().size() == 12 && refresh().getStatus() == RefreshStatus.NONE);
        assertList("1", "asc", "2");
        assertEquals(Arrays.asList("P011", "P012"), numbers().subList(10, 12));

        // the last page is loaded: another pull-up asks for nothing
        pullUp();
        // Nothing is expected to change here, so a fixed settle gives any stray request time to
        // show before the checks.
        settle();
        assertEquals(RefreshStatus.NONE, refresh().getStatus());
        assertEquals(12, numbers().size());
        // The last query is still page 2, which proves no page 3 was asked for.
        assertList("1", "asc", "2");

        // Pull-down reloads page 1 and replaces the rows, taking the list from 12 back to 10.
        pullDown();
        until(() -> numbers().size() == 10 && refresh().getStatus() == RefreshStatus.NONE);
        assertList("1", "asc", "1");
    }

    @Test
    public void anEmptyFirstPageShowsTheRetryTitleAndTheRetryReloads() throws Exception {
        // The patch empties the product list, so the first page comes back with no rows.
        LoanServer.patch("{\"products\":[]}");
        main.findViewById(R.id.rb_tab_main_loan).performClick();
        // The retry title is the app's R.string.refresh text, found by its text.
        String retry = main.getString(R.string.refresh);
        until(() -> withText(retry) != null);

        // Reset restores the default products before the retry is tapped, so the retry must reload
        // them.
        LoanServer.reset();
        withText(retry).performClick();
        until(() -> numbers().size() == 10);
        assertNull(withText(retry));
        // the holder over the list is in its content state, not the loading one
        ViewGroup states = (ViewGroup) refresh().getParent();
        assertEquals(NiceLoading.STATE_CONTENT, states.getChildAt(states.getChildCount() - 1).getTag());
    }

    @Test
    public void theNoticeBarShowsOnlyWhenTheServerSendsText() throws Exception {
        loanTab();
        // The notice bar text view is checked both for its text and for being GONE.
        TextView notice = main.findViewById(R.id.tv_loan_notice_view_text);
        until(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("Repay on time to raise your credit limit.", notice.getText().toString());

        // An empty announcement string must hide the bar, not show it blank.
        LoanServer.patch("{\"announcement\":\"\"}");
        // refreshAndWait also asserts that the drag really started a refresh.
        refreshAndWait();
        assertEquals(View.GONE, notice.getVisibility());

        LoanServer.reset();
        refreshAndWait();
        assertEquals(View.VISIBLE, notice.getVisibility());
        // A 500 on the announcement endpoint hides a bar that was showing before.
        LoanServer.fail("/api/app/announcement", 500);
        refreshAndWait();
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void aServerErrorOnTheListEndsTheSpinnersAndKeepsTheScreenUsable() throws Exception {
        loanTab();
        // With the list endpoint failing, the pull-down must still end its spinner and keep the
        // ten rows already shown.
        LoanServer.fail("/api/platform/list", 200);
        pullDown();
        until(() -> refresh().getStatus() == RefreshStatus.NONE);
        assertEquals(10, numbers().size());

        // The failed load-more still asked for page 2 and ended its spinner without adding rows.
        pullUp();
        until(() -> refresh().getStatus() == RefreshStatus.NONE);
        assertList("1", "asc", "2");
        // From here the test expects the list path to answer normally again.
        LoanServer.fail("/api/platform/list", 0);

        // the failed page is asked for again, and the sort tabs still work
        pullUp();
        until(() -> numbers().size() == 12 && refresh().getStatus() == RefreshStatus.NONE);
        assertList("1", "asc", "2");
        // A sort tap after the failures must still reload, with P012 leading as in the first test.
        sortBy(R.id.ll_loan_tab_sort_amount_root, "P012");
    }

    @Test
    public void aProductOpensFromHomeAndFromTheLoanTabAndIsReportedAsBrowsed() throws Exception {
        // Row 1 of the home list once the home page has loaded; clickRow adds the adapter's header
        // count to the index.
        Intent fromHome = clickRow(AppRun.<RecyclerView>view(AppRun.homeLoaded(opened.get(0)), R.id.rv_home_refresh_list), 1);
        assertEquals("P002", ((Product) fromHome.getSerializableExtra("product")).getPlatformNo());
        // Opening the detail reports P002 to /api/browse/user_operate, checked once the APK
        // fragment is shown.
        Activity detail = open(fromHome);
        until(() -> apkFragment(detail) != null);
        assertEquals("P002", LoanServer.lastRequest("/api/browse/user_operate").get("platformNo"));

        loanTab();
        // Index 2 in the default recommend order is P003.
        Intent fromLoanTab = clickRow(main.findViewById(R.id.rv_loan_list_root), 2);
        assertEquals(LoanProductDetailActivity.class.getName(), fromLoanTab.getComponent().getClassName());
        open(fromLoanTab);
        // The browse report arrives asynchronously, so the test waits on the last request rather
        // than asserting it at once.
        until(() -> "P003".equals(LoanServer.lastRequest("/api/browse/user_operate").get("platformNo")));
    }

    @Test
    public void eachDispatchCodeLeadsToItsScreenAfterAtLeastHalfASecond() throws Exception {
        // Wall-clock start, because until() sleeps in real time between looper passes.
        long start = System.currentTimeMillis();
        Activity apk = openProduct("P001");
        until(() -> apkFragment(apk) != null);
        // The dispatch takes at least 500 ms of real time before the APK fragment shows.
        assertTrue(System.currentTimeMillis() - start >= 500);
        // P003 also ends on the APK fragment.
        Activity detail = openProduct("P003");
        until(() -> apkFragment(detail) != null);

        // P012's dispatch keeps the screen open without the APK fragment.
        Activity offline = openProduct("P012");
        until(() -> LoanServer.lastRequest("/api/dispatcher").get("platformNo").equals("P012"));
        // settle gives any late navigation or finish time to happen before the screen is checked
        // as still open.
        settle();
        assertFalse(offline.isFinishing());
        assertNull(apkFragment(offline));

        // a failed dispatch closes the screen and its loading dialog
        LoanServer.fail("/api/dispatcher", 500);
        Activity failed = openProduct("P001");
        until(failed::isFinishing);
        // The latest dialog is the one the dispatch showed, which must be dismissed along with the
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clears the failure, so the following dispatches answer normally.
        LoanServer.fail("/api/dispatcher", 0);

        Activity closed = openProduct("P011");
        until(closed::isFinishing);
        // P011's dispatch closes the detail and starts MainActivity.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        // a signed-out user is sent to log in; once in, the partner's page opens
        Activity partner = openProduct("P004");
        until(partner::isFinishing);
        Intent login = started();
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        // logIn clears the queue of started screens afterwards, so started() below sees only the
        // partner page.
        logIn(login);
        Activity signedIn = openProduct("P004");
        until(signedIn::isFinishing);
        Intent web = started();
        assertEquals("com.peltavan.loan.h5.H5WebViewActivity", web.getComponent().getClassName());
        assertEquals("https://" + LoanServer.start() + "h5/partner/P004", web.getStringExtra("Url"));
        // AutoTitle is read with a false default, so true proves the extra was set.
        assertTrue(web.getBooleanExtra("AutoTitle", false));
    }

    @Test
    public void theApkDetailShowsTheProductAndItsPreviewApplyAndCallWork() throws Exception {
        Activity detail = openProduct("P002");
        // The detail fills its fields after its own request, so the wait also needs a non-empty
        // name.
        until(() -> apkFragment(detail) != null && !text(detail, R.id.tv_product_apk_detail_name).isEmpty());
        assertEquals("Kredit Kilat", text(detail, R.id.tv_product_apk_detail_name));
        assertEquals("1000000-10000000", text(detail, R.id.tv_product_apk_detail_loan_amount));
        // The period shows the range followed by the unit string from
        // R.string.apply_loan_period_unit.
        assertEquals("91-360" + detail.getString(R.string.apply_loan_period_unit), text(detail, R.id.tv_product_apk_detail_loan_period));
        assertEquals("0.04%", text(detail, R.id.tv_product_apk_detail_daily_rate));
        LinearLayout steps = detail.findViewById(R.id.ll_product_apk_detail_process_root);
        // Four process steps, each a row whose number and description are read from its child text
        // views.
        assertEquals(4, steps.getChildCount());
        assertEquals("4", ((TextView) steps.getChildAt(3).findViewById(R.id.tv_apk_process_tip_text)).getText().toString());
        assertEquals("Get the money", ((TextView) steps.getChildAt(3).findViewById(R.id.tv_apk_process_tip_desc)).getText().toString());
        LinearLayout docs = detail.findViewById(R.id.ll_product_apk_detail_required_root);
        // The required documents are three plain TextViews added directly to their layout.
        assertEquals(3, docs.getChildCount());
        assertEquals("Payslip", ((TextView) docs.getChildAt(2)).getText().toString());
        assertEquals("PT Kilat Finansial", text(detail, R.id.tv_product_apk_company_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_product_apk_detail_information_base_root).getVisibility());

        detail.findViewById(R.id.tv_product_apk_detail_preview).performClick();
        settle();
        // Dialog fragments are found by their tag, BaseFragmentDialog.
        LoanAmountExplainDialog explain = (LoanAmountExplainDialog) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("BaseFragmentDialog");
        View dialog = explain.getView();
        // at its layout's width, the title clear of the close icon
        View close = dialog.findViewById(R.id.iv_dialog_detail_explain_close);
        // 300 dp converted to pixels with the display density and rounded, compared with the
        // dialog view's laid-out width.
        assertEquals(Math.round(300 * detail.getResources().getDisplayMetrics().density), dialog.getWidth());
        assertTrue(((ViewGroup) close.getParent()).getChildAt(0).getRight() <= close.getLeft());
        assertEquals("Service fee 1%", text(dialog, R.id.tv_dialog_detail_explain_other_cost));
        // A hyphen stands in the field where the product gives no repayment explanation.
        assertEquals("-", text(dialog, R.id.tv_dialog_detail_explain_repayment_explain));
        assertEquals("Bank transfer or Alfamart", text(dialog, R.id.tv_dialog_detail_explain_repayment_method));
        assertEquals("0.08% per day overdue", text(dialog, R.id.tv_dialog_detail_explain_over_due));
        dialog.findViewById(R.id.btn_dialog_detail_explain_close).performClick();
        settle();
        // The close button removes the dialog fragment.
        assertFalse(explain.isAdded());

        // Apply opens an ACTION_VIEW intent on the APK link for the browser to handle.
        detail.findViewById(R.id.btn_product_apk_immediately_apply).performClick();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://" + LoanServer.start() + "apk/kredit-kilat.apk", browser.getDataString());

        detail.findViewById(R.id.tv_product_apk_company_phone_number).performClick();
        settle();
        // The call confirmation uses the same dialog fragment tag as the explain dialog, which has
        // already been removed.
        View ask = ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("BaseFragmentDialog").getView();
        assertEquals("Call 021-5550-1002?", text(ask, R.id.tv_common_dialog_content));
        // Nothing starts before the positive button is tapped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ask.findViewById(R.id.tv_common_dialog_positive).performClick();
        Intent dial = started();
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-5550-1002", dial.getDataString());
    }

    @Test
    public void ordersOpenOnTheRequestedTabAndBorrowNowReturnsToTheLoanTab() throws Exception {
        // The index extra selects the tab that is current when the screen opens, 2 here.
        ARouter.getInstance().build("/loan/order/activity").withInt("index", 2).navigation();
        Activity orders = open(started());
        ViewPager pager = orders.findViewById(R.id.vp_order_list_content_pager);
        String[] titles = orders.getResources().getStringArray(R.array.order_tabs);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(titles[2], pager.getAdapter().getPageTitle(2).toString());
        // Each page's fragment gets its tab title as its type argument, in the order of
        // R.array.order_tabs.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getArguments().getString("type"));
        }

        String borrow = orders.getString(R.string.immediately_loan);
        // The borrow-now button appears once the current tab has loaded; it is found by its text.
        until(() -> AppRun.withText(orders, borrow) != null);
        AppRun.withText(orders, borrow).performClick();
        settle();
        assertTrue(orders.isFinishing());
        // The button finishes the orders screen and checks the launcher's Loan tab, which then
        // loads its ten rows.
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_tab_main_loan)).isChecked());
        until(() -> numbers().size() == 10);

        // leaving the orders before a tab's delayed empty state does not crash
        ARouter.getInstance().build("/loan/order/activity").navigation();
        Intent again = started();
        // the delay runs on a test clock, moved on only once the screen closed
        TestScheduler clock = new TestScheduler();
        List<Throwable> crashes = new ArrayList<>();
        // The computation scheduler is replaced by the test clock, and RxJava errors are collected
        // here rather than thrown.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setErrorHandler(crashes::add);
        open(again);
        // One idle lets the screen schedule its delayed work on the test clock before the screen
        // is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        // The orders screen is the last one opened, and it is destroyed before the clock moves.
        opened.get(opened.size() - 1).pause().stop().destroy();
        // Moving the clock 300 ms runs whatever the screen scheduled within that span, now on a
        // destroyed screen.
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void aProductDetailWithARepaymentPlanSerializes() throws Exception {
        ProductDetailsInfoEntity.OrderLoanCalculateBean calculate = new ProductDetailsInfoEntity.OrderLoanCalculateBean();
        calculate.setRepay_plan(Collections.singletonList(new ProductDetailsInfoEntity.OrderLoanCalculateBean.RepayPlanBean()));
        ProductDetailsInfoEntity entity = new ProductDetailsInfoEntity();
        entity.setOrderLoanCalculate(calculate);
        // Java serialization throws if any object in the graph, including the repayment plan bean,
        // is not Serializable, so reaching the end means the entity writes.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(entity);
    }

    @Test
    public void theTestScreenAndTheDispatchFragmentShowTheirLayouts() throws Exception {
        // LoanTestActivity is built directly, outside ARouter.
        Activity test = Robolectric.buildActivity(LoanTestActivity.class).setup().get();
        assertNotNull(AppRun.withText(test, test.getString(R.string.main_test)));

        // Navigating to a fragment path returns a new fragment instance rather than starting an
        // activity.
        Fragment dispatch = (Fragment) ARouter.getInstance().build("/loan/product/fragment/dispatch").navigation();
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction().add(android.R.id.content, dispatch).commitNow();
        assertNotNull(AppRun.withText(main, main.getString(R.string.main_dispatching)));
    }

    private void loanTab() throws Exception {
        main.findViewById(R.id.rb_tab_main_loan).performClick();
        // The list counts as loaded only when the adapter exists, has rows and the refresh layout
        // is idle.
        until(() -> list() != null && list().getData().size() > 0 && refresh().getStatus() == RefreshStatus.NONE);
    }

    private BaseQuickAdapter<?, ?> list() {
        RecyclerView view = main.findViewById(R.id.rv_loan_list_root);
        // Null until the Loan tab's views have been inflated into the launcher.
        return view == null ? null : (BaseQuickAdapter<?, ?>) view.getAdapter();
    }

    private RefreshLayout refresh() {
        return main.findViewById(R.id.rl_loan_refresh_root);
    }

    /**
     * Platform numbers in adapter order, or an empty list when there is no adapter yet.
     */
    private List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        if (list() != null) {
            for (Object product : list().getData()) {
                numbers.add(((Product) product).getPlatformNo());
            }
        }
        return numbers;
    }

    private void sortBy(int tab, String first) throws Exception {
        main.findViewById(tab).performClick();
        // Ten rows is required because a sort reloads page one only, which keeps the check from
        // passing on the old, longer list.
        until(() -> numbers().size() == 10 && first.equals(numbers().get(0)) && refresh().getStatus() == RefreshStatus.NONE);
    }

    private void refreshAndWait() throws Exception {
        pullDown();
        // REFRESHING right after the drag proves the gesture started a refresh rather than only
        // scrolling.
        assertEquals(RefreshStatus.REFRESHING, refresh().getStatus());
        until(() -> refresh().getStatus() == RefreshStatus.NONE);
        // Lets the visibility changes that follow the answer take effect.
        settle();
    }

    private static void assertList(String sortType, String orderBy, String pageNum) {
        // The last query the list sent; the gets below throw NullPointerException if none was sent
        // yet.
        Map<String, String> request = LoanServer.lastRequest("/api/platform/list");
        // Comparing as lists shows all four fields in one failure message; pageSize is always
        // expected to be 10.
        assertEquals(Arrays.asList(sortType, orderBy, pageNum, "10"),
                Arrays.asList(request.get("sortType"), request.get("orderBy"), request.get("pageNum"), request.get("pageSize")));
    }

    private void assertArrow(int icon, int mipmap) {
        // The shadow drawable records the resource id it was created from, which identifies the
        // arrow mipmap set as background.
        assertEquals(mipmap, shadowOf(((ImageView) main.findViewById(icon)).getBackground()).getCreatedFromResId());
    }

    private void pullUp() throws Exception {
        // Scrolling to the last row first lets the upward drag reach load-more rather than just
        // scrolling the list.
        scrollTo(list().getItemCount() - 1);
        pull(-600);
    }

    private void pullDown() throws Exception {
        // The list must be at its top for a downward drag to become a pull-to-refresh.
        scrollTo(0);
        pull(600);
    }

    private void scrollTo(int position) throws Exception {
        ((RecyclerView) main.findViewById(R.id.rv_loan_list_root)).scrollToPosition(position);
        settle();
    }

    /** A finger drag on the list by dy, then released. */
    private void pull(int dy) {
        // All events share this downTime, as one gesture requires.
        long t = SystemClock.uptimeMillis();
        // x is fixed at 100 and y starts at the vertical middle of the refresh layout.
        float x = 100, y = refresh().getHeight() / 2f;
        refresh().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each a tenth of dy further: for dy -600 the finger goes to y-60,
        // y-120 and on to y-600, then lifts at t+120.
        for (int i = 1; i <= 10; i++) {
            refresh().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        refresh().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private Activity openProduct(String platformNo) throws Exception {
        Product product = new Product();
        product.setPlatformNo(platformNo);
        // Earlier starts are cleared so started() returns this navigation's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ARouter.getInstance().build("/loan/product/detail").withSerializable("product", product).navigation();
        return open(started());
    }

    private static Fragment apkFragment(Activity detail) {
        // The fragment shown in the detail's container, or null for any other fragment, such as
        // the dispatch one.
        Fragment shown = ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.fl_activity_loan_product_detail_root);
        return shown instanceof LoanProductDetailApkFragment ? shown : null;
    }

    /** Signs in on the login screen this intent opens, with the SMS code the server sent. */
    private void logIn(Intent login) throws Exception {
        Activity screen = open(login);
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(PHONE);
        // Tapping the code button makes the server put a code in the outbox for PHONE, which is
        // polled until it arrives.
        screen.findViewById(R.id.tv_login_auth_code).performClick();
        until(() -> LoanServer.outbox(PHONE) != null);
        ((EditText) screen.findViewById(R.id.et_login_auth_code)).setText(LoanServer.outbox(PHONE));
        screen.findViewById(R.id.btn_login_register).performClick();
        // Finishing marks a completed login.
        until(screen::isFinishing);
        // Clears whatever the login started, so the caller's next started() sees only its own
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private Activity open(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so any screen an intent names can
        // be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start and resume, and the controller is recorded for close().
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static Intent clickRow(RecyclerView list, int index) throws InterruptedException {
        // An explicit 720 by 4000 px measure and layout, so the first rows have bound view holders
        // to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        // Adapter positions count header views first, so the row index is offset by the header
        // count.
        int header = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        list.findViewHolderForAdapterPosition(index + header).itemView.performClick();
        return started();
    }

    /** The next screen started (ARouter starts it after its interceptors ran on another thread). */
    private static Intent started() throws InterruptedException {
        // peek does not consume the intent, so waiting cannot lose it; getNextStartedActivity then
        // pops it.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View withText(String text) {
        return AppRun.withText(main, text);
    }

    /** Runs the main looper, with its clock, until done holds (the server answers on other threads). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // A 15-second deadline, with 10 ms real sleeps between checks so server threads can
        // answer; on time-out an AssertionError fails the test.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs the main looper and moves its clock 50 ms, so posted and delayed
            // tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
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
