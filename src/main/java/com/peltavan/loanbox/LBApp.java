/*
 * Application class that sets up analytics, routing and the shared HTTP client at startup.
 * attachBaseContext installs MultiDex first. onInit then sets the analytics channel, the SDK debug
 * flag and ARouter in every process. Only in the main process does it build an ApiConfig with
 * timeouts, a toast listener, HttpHeaderInterceptor and certificate-based TLS, set the refresh
 * texts, initialise the API base URL, and install the global UI and loading-view configuration.
 */
package com.peltavan.loanbox;

import android.app.ActivityManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elroza.andlib.x.AndLib;
import com.elroza.andlib.x.BaseApplication;
import com.elroza.andlib.x.api.ApiConfig;
import com.elroza.andlib.x.api.HttpsHelper;
import com.elroza.andlib.x.api.exception.ExceptionsToastListener;
import com.elroza.andlib.x.api.interceptors.RetryAndChangeInterceptor;
import com.elroza.andlib.x.widgets.NiceLoading;
import com.elroza.andlib.x.widgets.refresh.DefaultFooterView;
import com.elroza.andlib.x.widgets.refresh.DefaultHeaderView;
import com.peltavan.loan.base.lib.BaseApp;
import com.peltavan.loan.base.lib.HttpUrl;
import com.peltavan.loan.base.lib.widgets.NiceLoadingAdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.internal.tls.OkHostnameVerifier;

public class LBApp extends BaseApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed in attachBaseContext, right after super, before classes
        // from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    protected void onInit() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The property is the channel with a literal "channel" prefix, so a CHANNEL of "x" is
        // stored as "channelx".
        firebaseAnalytics.setUserProperty("channel", "channel" + BuildConfig.CHANNEL);
        FacebookSdk.setIsDebugEnabled(BuildConfig.DEBUG);

        // Placed before the main-process check, so routing is set up in every process of the app.
        ARouter.init(this);

        // Secondary processes stop here and get no API client, UI configuration or loading views.
        if (isMainProcess()) {
            final ApiConfig.Builder builder = new ApiConfig.Builder();
            builder.setRetryOnConnectionFailure(true)
                    .setConnectTimeout(20)
                    .setReadTimeout(20)
                    .setWriteTimeout(20)
                    .setExceptionsToastListener(new ExceptionsToastListener() {
                        @Override
                        public void onToast(String msg) {
                            BaseApplication.showToast(msg);
                        }
                    })
                    .setInterceptor(new HttpHeaderInterceptor());

            // If the certificate asset cannot be opened, the exception is only printed and startup
            // continues. The builder then lacks the TLS settings and the RetryAndChangeInterceptor
            // added in this block.
            try {
                InputStream keyStore = getResources().getAssets().open("pinjamanmu.cer");
                HttpsHelper.SSLParams sslParams = HttpsHelper.getSslParams(new InputStream[]{keyStore}, null, null);
                builder.setTrustAllHosts(true)
                        .setHostnameVerifier(OkHostnameVerifier.INSTANCE)
                        .setTrustManager(sslParams.trustManager)
                        .setSslSocketFactory(sslParams.sslSocketFactory)
                        .setLastInterceptor(new RetryAndChangeInterceptor("https:", "https", BuildConfig.SCHEME_VERSION));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // These texts are static fields on the refresh views, so they are set once here,
            // before any list is shown, to use the app's string resources.
            DefaultHeaderView.refreshingText = getResources().getString(R.string.refreshing);
            DefaultHeaderView.releaseToRefreshText = getResources().getString(R.string.release_to_refresh);
            DefaultHeaderView.pullDownRefreshText = getResources().getString(R.string.pull_down_refresh);
            DefaultFooterView.noMoreDataText = getResources().getString(R.string.no_more_data_tip);
            // Runs after every builder setting above, including the TLS block, so it receives the
            // finished configuration.
            ApiConfig.init(this, false, HttpUrl.BASE_URL, builder);

            //初始化全局UI配置
            AndLib.UIGlobalConfig uiConfig = new AndLib.UIGlobalConfig();
            uiConfig.setStatusBarTransparent(true)
                    .setDrawableRes(R.mipmap.ic_black_back)
                    .setFullScreen(false)
                    .setTitleRes(Gravity.CENTER);

            AndLib.setGlobalConfig(uiConfig);

            //初始化全局加载状态视图
            NiceLoading.setup(new NiceLoading.Adapter() {
                @Override
                public View createView(NiceLoading.Holder holder, View view, int type) {
                    return NiceLoadingAdapterView.bindStateView(holder, view, type);
                }
            }, 0);
        }
    }

    @Override
    protected boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name,
     * which is the name of the default process. A process with a ":"-suffixed name returns false.
     * A null or empty process list also returns false, which skips the main-process setup.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null && processInfos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
