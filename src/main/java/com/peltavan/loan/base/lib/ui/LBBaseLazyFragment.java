package com.peltavan.loan.base.lib.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.elroza.andlib.x.mvp.presenter.BasePresenter;
import com.elroza.andlib.x.ui.BaseLazyFragment;
import com.elroza.andlib.x.widgets.Loading;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every fragment, on the library's BaseLazyFragment under the names the screens use:
 * getLayoutId (getLayoutResId), initView(View) (initViews), initArguments (handleArguments), hasTitleBar
 * (hasToolbar), hasBackIcon (shouldShowBackIcon), getTitleRes (getTitleResId), hasGradient and the
 * header/title-bar colours (fake status bar and toolbar colours). The first time the fragment is
 * visible it runs initView, initData, then onLazyLoad (the first-load hook). Loading:
 * showLoadingDialog(boolean) / showLoading() / hideLoading().
 */
public abstract class LBBaseLazyFragment<P extends BasePresenter> extends BaseLazyFragment<P> {

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initView(View view);

    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    public void initViews(View view) {
        initView(view);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        onLazyLoad();
    }

    /**
     * First load: runs once, after initView and initData, the first time the fragment is visible.
     */
    public void onLazyLoad() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * When true the fragment is registered with the default EventBus from onCreate to onDestroy.
     */
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle data) {
        initArguments(data);
    }

    /**
     * Gets getArguments(), which may be null.
     */
    protected void initArguments(Bundle arguments) {
    }

    @Override
    protected boolean hasToolbar() {
        return hasTitleBar();
    }

    protected boolean hasTitleBar() {
        return false;
    }

    protected void setTitleBarVisible(boolean visible) {
        if (getToolbar() != null) {
            getToolbar().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean shouldShowBackIcon() {
        return hasBackIcon();
    }

    protected boolean hasBackIcon() {
        return true;
    }

    protected void setBackIcon(@DrawableRes int resId) {
        setToolbarNavigationIcon(resId);
    }

    @Override
    protected int getTitleResId() {
        return getTitleRes();
    }

    @StringRes
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected boolean isGradientFakeStatusBar() {
        return hasGradient();
    }

    @Override
    protected boolean isGradientToolbar() {
        return hasGradient();
    }

    protected boolean hasGradient() {
        return false;
    }

    @Override
    protected int getFakeStatusBarStartColor() {
        return getHeaderStartColor();
    }

    @Override
    protected int getFakeStatusBarEndColor() {
        return getHeaderEndColor();
    }

    @Override
    protected int getToolbarStartColor() {
        return getTitleBarStartColor();
    }

    @Override
    protected int getToolbarEndColor() {
        return getTitleBarEndColor();
    }

    @ColorInt
    protected int getHeaderStartColor() {
        return 0;
    }

    @ColorInt
    protected int getHeaderEndColor() {
        return 0;
    }

    @ColorInt
    protected int getTitleBarStartColor() {
        return 0;
    }

    @ColorInt
    protected int getTitleBarEndColor() {
        return 0;
    }

    /**
     * Status-bar text colour while a fragment with a title bar is visible: true dark, false light.
     */
    protected boolean isDarkStatusBar() {
        return true;
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        if (isVisibleToUser && hasTitleBar() && getActivity() != null) {
            View decor = getActivity().getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (isDarkStatusBar()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Empty-result hook; screens with their own empty state override it.
     */
    public void showEmpty() {
    }

    public void showLoading() {
        showDefaultLoading();
    }

    public void hideLoading() {
        dismissLoading();
    }

    protected void showLoadingDialog(boolean cancelable) {
        showLoading(cancelable);
    }

    protected Loading getLoadingDialog() {
        return getLoading();
    }

    /**
     * Runs on the UI thread after the pending layout pass of the fragment's view.
     */
    protected void post(Runnable runnable) {
        View root = getView();
        if (root != null) {
            root.post(runnable);
        } else {
            runOnUiThread(runnable);
        }
    }
}
