/*
 * Gives every screen the same shell: a toolbar above the inflated content, window flags from the
 * global config, a presenter bound to the lifecycle, one reusable loading dialog and toast, and
 * one container of Rx subscriptions disposed on destroy. Subclasses override hooks that return
 * ids, flags and titles. The private setup steps read these during onCreate, so the returned
 * values must not depend on views that initView creates.
 */
package com.peltavan.loan.base.lib.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.elroza.andlib.x.AndLib;
import com.elroza.andlib.x.interfaces.StatusBarFlags;
import com.elroza.andlib.x.mvp.presenter.BasePresenter;
import com.elroza.andlib.x.mvp.view.IView;
import com.elroza.andlib.x.ui.BaseLifecycleActivity;
import com.elroza.andlib.x.utils.MVPUtils;
import com.elroza.andlib.x.widgets.Loading;
import com.peltavan.loan.base.lib.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen. onCreate hands the launch intent to handleIntent(intent, false), applies
 * getScreenOrientation(), puts the getLayoutId() content under the toolbar, applies AndLib's
 * UIGlobalConfig and getStatusBarMode(), creates the presenter from the type argument, then calls
 * initView, initListener, initData, requestPermissionsAndStart and onPostInit in that order.
 * One name per hook: title getTitleId(), intent handleIntent(Intent, boolean), loading
 * showLoading(boolean) / hideLoading(), toast showToast(CharSequence) / showToastRes(int).
 */
public abstract class LBBaseActivity<P extends BasePresenter> extends BaseLifecycleActivity implements IView {

    private P presenter;
    private Loading loading;
    private Toast toast;
    private CompositeDisposable disposables;
    private Toolbar toolbar;
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so no view exists yet at this point.
        handleIntent(getIntent(), false);
        int orientation = getScreenOrientation();
        // UNSPECIFIED leaves the requested orientation untouched.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
        setContentView(R.layout.lb_base_activity);
        // The screen's own layout is attached inside the base layout's content container, below
        // the toolbar views.
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.lb_base_content), true);
        applyWindowConfig();
        setupToolbar();
        bindPresenter();
        // The dialog exists before the init hooks run, so initView or initData may already call
        // showLoading.
        loading = new Loading(this);
        initView();
        initListener();
        initData();
        requestPermissionsAndStart();
        onPostInit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true);
    }

    @Override
    protected void onDestroy() {
        // Ends every subscription added through addDisposable.
        if (disposables != null) {
            disposables.dispose();
        }
        hideLoading();
        super.onDestroy();
    }

    private void applyWindowConfig() {
        AndLib.UIGlobalConfig config = AndLib.getGlobalConfig();
        Window window = getWindow();
        if (config.isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Flags are read from the decor view and written back once at the end, so those set
        // elsewhere are kept.
        int flags = window.getDecorView().getSystemUiVisibility();
        if (config.isStatusBarTransparent()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Lets content be laid out under the transparent status bar. setupToolbar fills that
            // space with the fake status bar above the base toolbar.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        int mode = getStatusBarMode();
        // MODE_DARK sets the light-status-bar flag, which gives dark icons, and MODE_LIGHT clears
        // it. MODE_TRANSLUCENT adds the window flag instead; any other value keeps the flags as
        // read.
        if (mode == StatusBarFlags.MODE_TRANSLUCENT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (mode == StatusBarFlags.MODE_DARK) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (mode == StatusBarFlags.MODE_LIGHT) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * The toolbar is the view getToolbarId() names (the base layout's own by default); it shows
     * only when isShowToolbar(). A getToolbarTitle() text wins over getTitleId().
     */
    private void setupToolbar() {
        int toolbarId = getToolbarId();
        View bar = toolbarId == 0 ? null : findViewById(toolbarId);
        // A missing view, a view that is not a Toolbar, or a screen that does not want one leaves
        // toolbar and titleView null, so setToolbarTitle then does nothing.
        if (!(bar instanceof Toolbar) || !isShowToolbar()) {
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
            return;
        }
        toolbar = (Toolbar) bar;
        toolbar.setVisibility(View.VISIBLE);
        AndLib.UIGlobalConfig config = AndLib.getGlobalConfig();
        // Only the base layout's own toolbar gets the fake status bar. Its height is the system
        // status_bar_height dimen, or 0 when the lookup finds nothing.
        if (config.isStatusBarTransparent() && toolbarId == R.id.lb_base_toolbar) {
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            View fakeStatusBar = findViewById(R.id.lb_base_fake_status_bar);
            fakeStatusBar.getLayoutParams().height = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
            fakeStatusBar.setVisibility(View.VISIBLE);
        }
        titleView = toolbar.findViewById(R.id.lb_base_toolbar_title);
        if (titleView != null && config.getTitleRes() != 0) {
            ((Toolbar.LayoutParams) titleView.getLayoutParams()).gravity = config.getTitleRes();
        }
        CharSequence title = getToolbarTitle();
        if (title == null && getTitleId() != 0) {
            title = getString(getTitleId());
        }
        setToolbarTitle(title);
        if (config.getDrawableRes() != 0) {
            toolbar.setNavigationIcon(config.getDrawableRes());
        }
        // Navigation goes back through onBackPressed; the listener is set even when the config
        // gives no icon.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getMenuRes() != -1) {
            toolbar.inflateMenu(getMenuRes());
            onMenuCreated(toolbar.getMenu());
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onToolbarMenuClick(item);
            }
        });
    }

    private void bindPresenter() {
        // Builds the presenter from the first type argument. A null result leaves getPresenter
        // returning null. As a lifecycle observer, the presenter receives this screen's lifecycle
        // events.
        presenter = MVPUtils.createTypeArgument(this, 0);
        if (presenter != null) {
            presenter.setView(this);
            getLifecycle().addObserver(presenter);
        }
    }

    @LayoutRes
    public abstract int getLayoutId();

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void requestPermissionsAndStart() {
    }

    public void onPostInit() {
    }

    /**
     * Called with the launch intent before anything is built (isNewIntent false), and from
     * onNewIntent (true).
     */
    protected void handleIntent(Intent intent, boolean isNewIntent) {
    }

    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * A StatusBarFlags mode; the default dark text suits the white toolbar.
     */
    protected int getStatusBarMode() {
        return StatusBarFlags.MODE_DARK;
    }

    /**
     * 0 means no toolbar.
     */
    @IdRes
    protected int getToolbarId() {
        return R.id.lb_base_toolbar;
    }

    /**
     * By default a toolbar shows only for a screen with a title.
     */
    protected boolean isShowToolbar() {
        return getTitleId() != 0 || getToolbarTitle() != null;
    }

    @StringRes
    protected int getTitleId() {
        return 0;
    }

    protected CharSequence getToolbarTitle() {
        return null;
    }

    protected void setToolbarTitle(CharSequence title) {
        // The custom title view gets the text when it exists, otherwise the Toolbar's own title
        // does.
        if (titleView != null) {
            titleView.setText(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * -1 means no menu.
     */
    protected int getMenuRes() {
        return -1;
    }

    protected void onMenuCreated(Menu menu) {
    }

    protected boolean onToolbarMenuClick(MenuItem item) {
        return false;
    }

    protected P getPresenter() {
        return presenter;
    }

    protected void showLoading(boolean cancelable) {
        // Skipped while finishing. The cancelable flag is set on every call, even when the dialog
        // is already up, and a dialog that is showing is not shown again.
        if (loading != null && !isFinishing()) {
            loading.setCancelable(cancelable);
            if (!loading.isShowing()) {
                loading.show();
            }
        }
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showToast(CharSequence text) {
        if (text == null) {
            return;
        }
        // One Toast is kept and its text replaced, so quick calls update the message instead of
        // creating new toasts.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    protected void showToastRes(@StringRes int resId) {
        showToast(getString(resId));
    }

    protected void addDisposable(Disposable disposable) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one
        // takes its place.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
