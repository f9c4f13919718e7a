/*
 * Settings screen offering update checks, cache clearing, legal pages and logout. initView wires
 * the views and obtains CommonService through ARouter, which supplies the channel for update
 * requests; initData then runs a quiet update check that only relabels the version line when an
 * update exists. A tap on the update entry runs the full check, which hands the result to the
 * AppUpgradeManager singleton to act on. Clearing the cache runs on an I/O thread and reports on
 * the main thread, and exitApp logs out and broadcasts the exit over EventBus.
 */
package com.peltavan.loan.user.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elroza.andlib.x.utils.AppUtils;
import com.peltavan.loan.base.lib.HttpUrl;
import com.peltavan.loan.base.lib.entity.AppUpgradeInfoEntity;
import com.peltavan.loan.base.lib.entity.event.UserOnExitEvent;
import com.peltavan.loan.base.lib.manager.AppUpgradeManager;
import com.peltavan.loan.base.lib.manager.UserManager;
import com.peltavan.loan.base.lib.model.AppUpgradeModel;
import com.peltavan.loan.base.lib.services.CommonService;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.base.lib.utis.CacheManager;
import com.peltavan.loan.user.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Same path that MineFragment builds when its settings icon is tapped.
 */
@Route(path = "/mine/setting")
public class SettingActivity extends LBBaseActivity implements View.OnClickListener {

    private AppUpgradeModel upgradeModel;

    private TextView cacheSizeView;
    private TextView versionView;

    private CommonService commonService;

    /**
     * Lets the first silent check run without a loading indicator; any later call to
     * checkUpgradeSilently would show one.
     */
    private boolean firstUpgradeCheck = true;

    @Override
    public void initView() {
        upgradeModel = new AppUpgradeModel();
        // Both update checks read commonService.getChannel(), so this lookup must finish before
        // initData runs a check.
        commonService = (CommonService) ARouter.getInstance().build("/common/service/main").navigation();

        findViewById(R.id.fl_check_app_update).setOnClickListener(this);
        findViewById(R.id.fl_clear).setOnClickListener(this);

        findViewById(R.id.tv_account_service_protocol).setOnClickListener(this);
        findViewById(R.id.tv_account_service_privacy_policy).setOnClickListener(this);

        cacheSizeView = findViewById(R.id.tv_setting_cache);

        versionView = findViewById(R.id.tv_version);
        // The version line starts as the formatted version name and may later be replaced by
        // showUpgradeHint.
        versionView.setText(String.format(getString(R.string.version_format), AppUtils.getVersionName(this)));

        // If the size cannot be computed, the stack trace is printed and the label keeps its
        // layout text.
        try {
            cacheSizeView.setText(CacheManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        checkUpgradeSilently();
    }

    /**
     * Full update check started by the user: shows a blocking indicator, sends the app's identity,
     * and lets AppUpgradeManager handle the returned info.
     */
    private void checkAppUpdate() {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("appName", getResources().getString(R.string.app_name));
        params.put("version", AppUtils.getVersionName(this));
        // deviceType is the fixed value "1" in both update requests.
        params.put("deviceType", "1");
        params.put("appChannel", commonService.getChannel());
        params.put("packageName", getPackageName());

        addDisposable(upgradeModel.checkUpgrade(params)
                .subscribe(new Consumer<AppUpgradeInfoEntity>() {
                    @Override
                    public void accept(AppUpgradeInfoEntity upgradeInfoEntity) throws Exception {
                        // Once the activity is finishing, the result is dropped and the indicator
                        // is left alone.
                        if (!isFinishing()) {
                            AppUpgradeManager manager = AppUpgradeManager.getInstance();
                            // All texts and the upgrade info are set on the shared manager before
                            // checkUpgrade, which uses them.
                            manager.setHasUpdate(true);
                            manager.setUpgradeInfo(upgradeInfoEntity);
                            manager.setCancelButtonText(getString(R.string.cancel));
                            manager.setUpgradeButtonText(getString(R.string.upgrade));
                            manager.setForceButtonText(getString(R.string.immediately_upgrade));
                            manager.checkUpgrade();
                            hideLoading();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!isFinishing()) {
                            hideLoading();
                        }
                    }
                }));
    }

    @Override
    protected int getTitleId() {
        return R.string.setting;
    }

    private void clearCache() {
        showLoading(true);
        // The emitted value only triggers the chain; the real work is clearAllCache in doOnNext,
        // which runs on the I/O thread.
        addDisposable(Observable.just("")
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        CacheManager.clearAllCache(SettingActivity.this);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        showToastRes(R.string.clear_cache_success);
                        cacheSizeView.setText("0MB");
                        hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path matches the success path, so the user sees the same toast
                        // and "0MB" even if clearing failed.
                        showToastRes(R.string.clear_cache_success);
                        cacheSizeView.setText("0MB");
                        hideLoading();
                    }
                }));
    }

    public void exitApp(View view) {
        // The session is cleared before anything else here, so any UserManager.isLoggedIn check made
        // afterwards reports logged out.
        UserManager.logout();
        // Posting after logout lets subscribers such as MineFragment redraw their logged-out state
        // and clear badges before this screen closes.
        EventBus.getDefault().post(new UserOnExitEvent());
        showToast(getString(R.string.user_exit_success));
        finish();
    }

    /**
     * Quiet update check run from initData; its result only changes the version label, and errors
     * are ignored.
     */
    private void checkUpgradeSilently() {
        if (!firstUpgradeCheck) {
            showLoading(true);
        }
        if (firstUpgradeCheck) {
            firstUpgradeCheck = false;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appName", getResources().getString(R.string.app_name));
        params.put("version", AppUtils.getVersionName(this));
        params.put("deviceType", "1");
        params.put("appChannel", commonService.getChannel());
        params.put("packageName", getPackageName());

        addDisposable(upgradeModel.checkUpgrade(params)
                .subscribe(new Consumer<AppUpgradeInfoEntity>() {
                    @Override
                    public void accept(AppUpgradeInfoEntity upgradeInfoEntity) throws Exception {
                        showUpgradeHint(upgradeInfoEntity);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_check_app_update) {
            checkAppUpdate();
        } else if (id == R.id.fl_clear) {
            clearCache();
        } else if (id == R.id.tv_account_service_protocol) {
            ARouter.getInstance().build("/h5/activity")
                    .withBoolean("ShowToolbar", false)
                    .withString("Url", HttpUrl.getServiceProtocolUrl()).navigation();
        } else if (id == R.id.tv_account_service_privacy_policy) {
            ARouter.getInstance().build("/h5/activity")
                    .withBoolean("ShowToolbar", false)
                    .withString("Url", HttpUrl.getPrivacyUrl()).navigation();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_setting;
    }

    private void showUpgradeHint(AppUpgradeInfoEntity upgradeInfoEntity) {
        // Only an upgrade status of "1" swaps the version text for the new-version notice; any
        // other value leaves the version name shown.
        if (TextUtils.equals("1", upgradeInfoEntity.getUpgradStatus())) {
            versionView.setText(getString(R.string.find_new_app_version));
        }
        // Called on every successful result, closing an indicator that a later non-first check may
        // have opened.
        hideLoading();
    }


}
