/*
 * Decides where a tapped product leads. initData uses the product read by handleIntent, shows the
 * loading dialog and calls requestDispatch. requestDispatch records the browse, asks LoanModel for
 * the dispatch result for the product's platformNo, holds the result until at least 500 ms have
 * passed, and hands it to handleDispatch on the main thread. handleDispatch maps the response code
 * through DispatchResult either to an APK detail fragment placed in this activity or to a route to
 * another screen, which finishes this one. EventBus events also drive the loading dialog, but they
 * are received only between onResume and onPause.
 */
package com.peltavan.loan.main.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.base.lib.entity.event.HideLoadingEvent;
import com.peltavan.loan.base.lib.entity.event.ShowLoadingEvent;
import com.peltavan.loan.base.lib.entity.event.SwitchMainTabEvent;
import com.peltavan.loan.base.lib.manager.UploadBrowseRecordTask;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.main.R;
import com.peltavan.loan.main.entity.ProductDispatchEntity;
import com.peltavan.loan.main.enums.DispatchResult;
import com.peltavan.loan.main.model.LoanModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/loan/product/detail")
public class LoanProductDetailActivity extends LBBaseActivity {

    private Product product;
    private LoanModel model;

    /**
     * 执行跳转
     */
    private void handleDispatch(ProductDispatchEntity entity) {
        // The result can arrive after the user has left, for example during the 500 ms wait; no
        // navigation happens then.
        if (isFinishing()) {
            return;
        }
        if (entity != null) {
            // An unlisted or null code becomes Unknown, which does nothing here.
            DispatchResult result = DispatchResult.matchResult(entity.getCode());
            switch (result) {
                // Both the product detail code "4" and the APK code "10" show the APK fragment
                // inside this activity instead of leaving it.
                case ProductDetail:
                    showApkFragment(entity);
                    break;
                case OrderDetail:
                    openOrderDetail(entity);
                    break;
                // The event is posted with tab index 0 before the home route is opened.
                case Homepage:
                    EventBus.getDefault().post(new SwitchMainTabEvent(0, null));
                    ARouter.getInstance().build("/main/home").navigation();
                    finish();
                    break;
                case ForceUnion:
                    break;
                case NormalUnionNative:
                    break;
                case NormalUnionThird:
                    // The web route receives the response's jumpUrl as Url and AutoTitle as true;
                    // this activity then finishes, so going back skips it.
                    ARouter.getInstance().build("/h5/activity").withString("Url", entity.getJumpUrl()).withBoolean("AutoTitle", true).navigation();
                    finish();
                    break;
                case Failed:
                    break;
                case Unlogin:
                    ARouter.getInstance().build("/main/login/register").navigation();
                    finish();
                    break;
                case Unknown:
                    break;
                case APK:
                    showApkFragment(entity);
                    break;
                case DownloadApp:
                    break;
                case OffLine:
                    break;
                default:
                    String url = entity.getJumpUrl();
                    if (!TextUtils.isEmpty(url)) {
                        ARouter.getInstance().build("/h5/activity").withString("Url", url).withBoolean("AutoTitle", true).navigation();
                    }
                    finish();
                    break;
            }
        }
    }

    private void showApkFragment(ProductDispatchEntity entity) {
        try {
            // The platform name from the response is written into product before product is passed
            // to the fragment route.
            product.setPlatformName(entity.getPlatformName());
            Fragment f = (Fragment) ARouter.getInstance().build("/loan/product/fragment/apk").withSerializable("product", product).navigation();
            // commitAllowingStateLoss lets the replace go through even after state has been saved;
            // any exception here is only printed, and the screen stays as it is.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_loan_product_detail_root, f).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openOrderDetail(final ProductDispatchEntity entity) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.loan_activity_product_detail;
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void handleIntent(Intent intent, boolean saved) {
        if (intent != null) {
            // initData reads this; a missing extra leaves product null, and the activity finishes
            // there.
            product = (Product) intent.getSerializableExtra("product");
        }
    }

    @Override
    public void initData() {
        if (product == null) {
            finish();
            return;
        }
        // The model is created here, after the product check, and is used only by requestDispatch.
        model = new LoanModel();
        showLoading(true);
        requestDispatch();
    }

    /**
     * 请求路由
     */
    private void requestDispatch() {
        String platformNo = product.getPlatformNo();
        // Without a platform number there is nothing to ask for, so the screen closes before any
        // upload or request.
        if (TextUtils.isEmpty(platformNo)) {
            finish();
            return;
        }
        // The product counts as browsed, for the browse records screen.
        UploadBrowseRecordTask.upload(platformNo);
        Map<String, String> params = new HashMap<>(1);
        params.put("platformNo", platformNo);
        // The start time is taken before the request so that the wait below counts network time: a
        // reply after 200 ms is delayed 300 ms more, and one after 600 ms passes through at once.
        final long startTime = System.currentTimeMillis();
        addDisposable(model.loadDispatch(params).flatMap(new Function<ProductDispatchEntity, ObservableSource<ProductDispatchEntity>>() {
            @Override
            public ObservableSource<ProductDispatchEntity> apply(ProductDispatchEntity result) throws Exception {
                long delayTime = System.currentTimeMillis() - startTime;
                if (delayTime > 500) {
                    return Observable.just(result);
                }
                // 保证跳转前至少停留 500ms
                return Observable.just(result).delay(500 - delayTime, TimeUnit.MILLISECONDS);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ProductDispatchEntity>() {
            @Override
            public void accept(ProductDispatchEntity entity) throws Exception {
                // handleDispatch runs on the main thread because observeOn follows the delay,
                // which otherwise emits on RxJava's computation scheduler.
                handleDispatch(entity);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // With nowhere to lead, the screen closes, as it does without a product.
                hideLoading();
                finish();
            }
        }));
    }

    @Override
    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration follows visibility, so loading events posted while the activity is paused
        // are not received here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideLoadingEvent event) {
        hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoadingEvent event) {
        showLoading(true);
    }
}
