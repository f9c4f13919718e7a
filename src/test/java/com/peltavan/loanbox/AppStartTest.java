/*
 * Holds three checks of the app's start, which share one class setup. The first goes from the
 * launch to Home, checks its products, banner and notices against LoanServer's data, then waits
 * for the upgrade request and reads its channel. The second denies every permission and still
 * expects MainActivity. The third skips the app. It builds a client from the library's builder,
 * resolves any host to loopback and records each request's scheme. It expects the call to fail and
 * no http attempt to occur.
 */
package com.peltavan.loanbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elroza.andlib.x.api.OkHttpClientFactory;
import com.peltavan.loan.base.lib.HttpUrl;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.common.R;
import com.peltavan.loan.common.ui.MainActivity;
import com.peltavan.loanserver.LoanServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The start: launcher → splash (permissions) → main tabs → Home with the server stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void launchShowsHomeWithTheServersData() throws Exception {
        // With true, every requested permission is answered PERMISSION_GRANTED and granted on the
        // shadow application.
        ActivityController<? extends Activity> launched = AppRun.launch(true);
        // Throws AssertionError if Home lists no product within idleUntil's 15 s limit.
        Activity main = AppRun.homeLoaded(launched);

        assertTrue(main instanceof MainActivity);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_main_home)).isChecked());
        List<String> names = new ArrayList<>();
        for (Object product : AppRun.homeProducts(main).getData()) {
            names.add(((Product) product).getPlatformName());
        }
        // ArrayList.toString joins the names in adapter order as "[a, b]", so both the order and
        // the count are checked.
        assertEquals("[Dana Cepat, Kredit Kilat, Uang Kita, Pinjam Mudah]", names.toString());
        assertEquals("Dana Cepat", ((TextView) main.findViewById(R.id.tv_home_popular_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_header_notice_root).getVisibility());
        // after the list re-attached its header, the banner and the notices go on moving
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_layout_home)).getChildAt(0);
        TextView notice = main.findViewById(R.id.nv_home_header_notice);
        String firstNotice = notice.getText().toString();
        // Moves the paused main looper's clock 3.1 s ahead and runs each task that falls due in
        // that span. The checks then expect the banner to have moved from page 0 to page 1 and the
        // notice text to have changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banner.getCurrentItem());
        assertNotEquals(firstNotice, notice.getText().toString());
        // the server answers only requests signed with the app's key; the upgrade check names the channel
        AppRun.idleUntil(() -> LoanServer.lastRequest("/api/app/update") != null);
        assertEquals("google", LoanServer.lastRequest("/api/app/update").get("appChannel"));
        // Takes the activity through pause, stop and destroy to end its lifecycle.
        launched.pause().stop().destroy();
    }

    @Test
    public void refusedPermissionsStillOpenTheMainScreen() throws Exception {
        // With false, every answer is PERMISSION_DENIED and nothing is granted on the shadow
        // application.
        ActivityController<? extends Activity> launched = AppRun.launch(false);
        assertTrue(launched.get() instanceof MainActivity);
        launched.pause().stop().destroy();
    }

    @Test
    public void aServerWithAnotherHostsCertificateIsRefusedAndNotAskedInClearText() throws Exception {
        // "other.example" leads to the stand-in, whose certificate names only 127.0.0.1 and localhost
        List<String> tried = new ArrayList<>();
        // Every host name, other.example here too, resolves to the loopback address, so the
        // connection reaches LoanServer under a name its certificate does not list.
        OkHttpClient client = OkHttpClientFactory.newBuilder()
                .dns(host -> Collections.singletonList(InetAddress.getLoopbackAddress()))
                .addInterceptor(chain -> {
                    // The interceptor records the scheme of each request it sees; any retry over
                    // clear text would add "http".
                    tried.add(chain.request().url().scheme());
                    return chain.proceed(chain.request());
                })
                .build();
        try {
            // Only the host part of API_URL changes, so the port and the path prefix stay the
            // same.
            client.newCall(new Request.Builder().url(HttpUrl.API_URL.replace("127.0.0.1", "other.example") + "app/update").build()).execute();
            // Reached only if execute returns a response.
            fail("answered under another host's name");
        } catch (IOException refused) {
            // The failure message lists every scheme that was tried.
            assertFalse(tried.toString(), tried.contains("http"));
        }
    }
}
