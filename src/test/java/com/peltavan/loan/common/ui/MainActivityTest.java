/*
 * Exercises MainActivity's tab bar and Home tab through AppRun helpers, with LoanServer serving
 * the home data. Each test keeps its activity controller in main so close can tear it down; close
 * first starts and resets the server because one test stops it. shownFragment and find walk the
 * fragment manager and the view tree to locate the visible tab and a text view by its exact text.
 * The tests cover switching tabs by tap, by SwitchMainTabEvent and from the home header. They also
 * cover a retry after a failed load, banner refresh on resume, a single Home after recreation, and
 * serializing HomeEntity.
 */
package com.peltavan.loan.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elroza.andlib.x.widgets.NiceLoading;
import com.peltavan.loan.base.lib.entity.event.SwitchMainTabEvent;
import com.peltavan.loan.common.R;
import com.peltavan.loan.common.entity.HomeEntity;
import com.peltavan.loanbox.AppRun;
import com.peltavan.loanserver.LoanServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

/**
 * The main screen's tabs and its Home tab, with the server stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each test that launches the screen; it stays null in the serialization test, and
     * close skips it then.
     */
    private ActivityController<? extends Activity> main;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.newProcess();
    }

    @After
    public void close() {
        // The retry test stops the server, so it is started again here to leave the next test a
        // running server.
        LoanServer.start();
        LoanServer.reset();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void tabsSwitchByTapEventAndMoreLoansAndHomeKeepsItsState() throws Exception {
        main = AppRun.launch(true);
        Activity screen = AppRun.homeLoaded(main);
        Fragment home = shownFragment(screen);
        assertTrue(home instanceof HomeFragment);
        // the list's state holder shows the content once it arrived
        ViewGroup holder = (ViewGroup) AppRun.view(screen, R.id.rv_home_refresh_list).getParent();
        // The last child of the list's parent is taken as the state view now shown, and its tag
        // must be STATE_CONTENT.
        assertEquals(NiceLoading.STATE_CONTENT, holder.getChildAt(holder.getChildCount() - 1).getTag());

        AppRun.<RadioButton>view(screen, R.id.rb_tab_main_mine).performClick();
        // An always-true condition, used only as a settling step between the tap and its
        // assertion.
        AppRun.idleUntil(() -> true);
        assertTrue(AppRun.<RadioButton>view(screen, R.id.rb_tab_main_mine).isChecked());

        // Index 0 is taken as the Home tab, which the check on rb_tab_main_home then confirms.
        EventBus.getDefault().post(new SwitchMainTabEvent(0, null));
        AppRun.idleUntil(() -> true);
        assertTrue(AppRun.<RadioButton>view(screen, R.id.rb_tab_main_home).isChecked());
        // The same instance as before: leaving Home and coming back shows the existing fragment
        // rather than a new one.
        assertSame(home, shownFragment(screen));
        // Four products from LoanServer's home data.
        assertEquals(4, AppRun.homeProducts(screen).getData().size());

        screen.findViewById(R.id.tv_home_header_more_loan).performClick();
        AppRun.idleUntil(() -> true);
        assertTrue(AppRun.<RadioButton>view(screen, R.id.rb_tab_main_loan).isChecked());
    }

    @Test
    public void homeOffersARetryWhenTheServerIsDownAndTheRetryReloads() throws Exception {
        LoanServer.stop();
        main = AppRun.launch(true);
        // The retry control is found by the refresh string it shows.
        String retry = main.get().getString(R.string.refresh);
        AppRun.idleUntil(() -> find(main.get().getWindow().getDecorView(), retry) != null);
        // Nothing loaded, so the product list is empty.
        assertEquals(0, AppRun.homeProducts(main.get()).getData().size());

        LoanServer.start();
        find(main.get().getWindow().getDecorView(), retry).performClick();
        AppRun.homeLoaded(main);
        // After a successful reload, no view shows the retry text.
        assertNull(find(main.get().getWindow().getDecorView(), retry));
    }

    @Test
    public void homeShowsTheNewBannersWhenItComesBack() throws Exception {
        main = AppRun.launch(true);
        // The banner layout's first child is taken as its ViewPager; the default home data gives
        // three banners.
        ViewPager banners = (ViewPager) AppRun.<ViewGroup>view(AppRun.homeLoaded(main), R.id.banner_layout_home).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount());

        // The patch leaves a single banner, so a count of 1 proves the resumed screen fetched
        // again.
        LoanServer.patch("{\"banners\":[{\"bannerId\":\"B9\",\"imgUrl\":\"img/banner_tips.png\",\"url\":\"h5/tips\",\"type\":\"2\",\"orderNo\":\"1\"}]}");
        // Pausing and resuming is what should trigger the reload checked below.
        main.pause().resume();
        AppRun.idleUntil(() -> banners.getAdapter().getCount() == 1);
    }

    @Test
    public void aRecreatedMainScreenHoldsOneHome() throws Exception {
        main = AppRun.launch(true);
        AppRun.homeLoaded(main);
        // Recreation restores fragments from saved state; counting HomeFragment instances catches
        // a second Home added beside the restored one.
        main.recreate();
        AppRun.homeLoaded(main);
        int homes = 0;
        for (Fragment fragment : ((FragmentActivity) main.get()).getSupportFragmentManager().getFragments()) {
            homes += fragment instanceof HomeFragment ? 1 : 0;
        }
        assertEquals(1, homes);
    }

    @Test
    public void aHomeResponseWithBannersNoticesAndItsFeaturedPlatformSerializes() throws Exception {
        HomeEntity home = new HomeEntity();
        home.setBannerList(Collections.singletonList(new HomeEntity.Banner()));
        home.setCarouseList(Collections.singletonList(new HomeEntity.Notice()));
        home.setPopularPlatform(new HomeEntity.PopularItem());
        // Writing to a discarded stream throws NotSerializableException if the entity or any
        // nested banner, notice or popular item cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(home);
    }

    private static Fragment shownFragment(Activity screen) {
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the main content container count, and of those only the one
            // not hidden.
            if (fragment.getId() == R.id.main_content_root && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        // Depth-first over the tree; contentEquals compares the CharSequence directly, and the
        // first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
