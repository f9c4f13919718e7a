/*
 * Tests LBBaseActivity and LBBaseLazyFragment through small subclasses that use platform layouts:
 * Screen logs each hook it receives into calls, Host sets no title, and Page counts lazy loads and
 * can ask for EventBus. The activity test checks the order of start-up hooks, toolbar visibility
 * and title, presenter wiring, new-intent delivery, the loading dialog and disposal on destroy.
 * The fragment test checks that loading runs once on first visibility, and that EventBus
 * registration follows useEventBus and ends on removal.
 */
package com.peltavan.loan.base.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.elroza.andlib.x.mvp.presenter.BasePresenter;
import com.peltavan.loan.base.lib.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LBBaseUiTest {

    /**
     * Exists only to fill the presenter type parameter of Screen.
     */
    public static class ScreenPresenter extends BasePresenter {
    }

    /** A screen as the app writes them: layout, title, intent hook and the start-up hooks. */
    public static class Screen extends LBBaseActivity<ScreenPresenter> {
        /**
         * Hook calls in arrival order, each entry carrying its arguments, e.g. "intent false P1".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected int getTitleId() {
            return android.R.string.ok;
        }

        @Override
        protected void handleIntent(Intent intent, boolean isNewIntent) {
            calls.add("intent " + isNewIntent + " " + intent.getStringExtra("product"));
        }

        @Override
        public void initView() {
            // Logs whether text1 from the layout is found, which shows the content view is in
            // place before initView runs.
            calls.add("initView " + (findViewById(android.R.id.text1) != null));
        }

        @Override
        public void initListener() {
            calls.add("initListener");
        }

        @Override
        public void initData() {
            calls.add("initData");
        }

        @Override
        public void requestPermissionsAndStart() {
            calls.add("start");
        }

        @Override
        public void onPostInit() {
            calls.add("postInit");
        }
    }

    /** No title: no toolbar. */
    public static class Host extends LBBaseActivity {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    public static class Page extends LBBaseLazyFragment {
        /**
         * Must be set before the fragment is added, since useEventBus reports it.
         */
        boolean bus;
        int loads;

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initView(View view) {
        }

        @Override
        public void onLazyLoad() {
            loads++;
        }

        @Override
        protected boolean useEventBus() {
            return bus;
        }

        @Subscribe
        public void onEvent(String event) {
        }
    }

    @Test
    public void screenShowsLayoutAndTitleAndRunsItsHooksInOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("product", "P1");
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class, intent).setup();
        Screen screen = controller.get();

        // Intent handling comes first, then view, listeners, data, start and post-init.
        assertEquals(Arrays.asList("intent false P1", "initView true", "initListener", "initData", "start", "postInit"),
                screen.calls);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lb_base_toolbar).getVisibility());
        assertEquals(screen.getString(android.R.string.ok),
                ((TextView) screen.findViewById(R.id.lb_base_toolbar_title)).getText().toString());
        // The presenter is attached with this screen as its view.
        assertSame(screen, screen.getPresenter().getView());

        controller.newIntent(new Intent().putExtra("product", "P2"));
        // A later intent reaches handleIntent again with isNewIntent true and the new extra.
        assertEquals("intent true P2", screen.calls.get(screen.calls.size() - 1));

        screen.showLoading(false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Observable.never never terminates, so only the screen's disposal on destroy can mark
        // this subscription disposed.
        Disposable request = Observable.never().subscribe();
        screen.addDisposable(request);
        controller.destroy();
        assertTrue(request.isDisposed());
    }

    @Test
    public void screenWithoutTitleHasNoToolbar() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(View.GONE, host.findViewById(R.id.lb_base_toolbar).getVisibility());
    }

    @Test
    public void fragmentLoadsOnFirstVisibilityAndUsesEventBusOnlyWhenAsked() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Page page = new Page();
        page.bus = true;
        Page quiet = new Page();
        FragmentManager fm = host.getSupportFragmentManager();
        // Both fragments are added in one transaction, page hidden and quiet visible, so only
        // quiet has loaded.
        fm.beginTransaction().add(R.id.lb_base_content, page).hide(page).add(R.id.lb_base_content, quiet).commitNow();
        assertEquals(0, page.loads);
        assertEquals(1, quiet.loads);

        // Show, hide and show again: the load still ran just once.
        fm.beginTransaction().show(page).commitNow();
        fm.beginTransaction().hide(page).commitNow();
        fm.beginTransaction().show(page).commitNow();
        assertEquals(1, page.loads);

        assertTrue(EventBus.getDefault().isRegistered(page));
        assertFalse(EventBus.getDefault().isRegistered(quiet));
        // Removing the fragment unregisters it from EventBus.
        fm.beginTransaction().remove(page).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(page));
    }
}
