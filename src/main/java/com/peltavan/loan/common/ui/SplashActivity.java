/*
 * Checks three runtime permissions (phone state, external storage read and write), then waits two
 * seconds and routes to "/main/home", closing itself once that route arrives. The permission
 * outcome does not matter: granted, denied or already held, each path ends in startDelayedSplash.
 * The delay's subscription is registered through the base class's addDisposable. onCreate closes
 * the activity at once when an existing task is only being brought back to the front.
 */
package com.peltavan.loan.common.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.common.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends LBBaseActivity {


    /**
     * Emits one empty string after 2000 ms; the value is ignored and navigation hangs off
     * onComplete, which follows that single emission, so it runs once. With no scheduler given,
     * RxJava's delay emits on its computation scheduler, so onComplete runs there.
     */
    private void startDelayedSplash() {
        Observable.just("")
                .delay(2000L, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to the base activity through addDisposable rather
                        // than keeping it in a field.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String s) {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {
                        navigateToHome();
                    }
                });
    }

    /**
     * finish() is called only in onArrival, so if the route is lost or interrupted the splash
     * screen stays open.
     */
    private void navigateToHome() {
        ARouter.getInstance().build("/main/home")
                .navigation(this, new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {
                    }

                    @Override
                    public void onLost(Postcard postcard) {
                    }

                    @Override
                    public void onArrival(Postcard postcard) {
                        // 跳转成功，关闭本页面
                        finish();
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {}
                });
    }

    @Override
    public void requestPermissionsAndStart() {
        // When all three permissions are already held, the system request is skipped and the delay
        // starts straight away.
        boolean hasAllPermission = AndPermission.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (hasAllPermission) {
            startDelayedSplash();
        } else {
            // Denied and granted both go to startDelayedSplash, so refusing a permission does not
            // block startup.
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> strings) {
                            startDelayedSplash();
                        }
                    }).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> strings) {
                    startDelayedSplash();
                }
            }).rationale(new Rationale<List<String>>() {
                @Override
                public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                    // No explanation is shown; execute() continues the permission request at once.
                    executor.execute();
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 若是被带到前台的已有任务，直接关闭开屏页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_splash;
    }

    @Override
    public void onPostInit() {
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }
}
