/*
 * Hosts an H5WebViewFragment for a single URL, with toolbar, status bar and an optional right-hand
 * menu item driven by intent extras read in handleIntent. Two start helpers fill those extras for
 * callers, and the URL is also saved to and restored from instance state. The back key is consumed
 * while the fragment reports history, and on a main screen, leaving takes two presses within two
 * seconds. Pay-type launches finish the activity when it resumes after a pause, and instances with
 * finishReload post a reload event on destroy that other instances answer through their fragment.
 */
package com.peltavan.loan.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elroza.andlib.x.interfaces.StatusBarFlags;
import com.elroza.andlib.x.utils.AndroidKeyBoardUtils;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.h5.model.event.H5ReloadUrlEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with ARouter under this path, so it can be opened by route as well as through the
 * start helpers.
 */
@Route(path = "/h5/activity")
public class H5WebViewActivity extends LBBaseActivity {
    public static final String TAG = "H5WebViewActivity";
    public static final String EXTRA_URL = "Url";
    public static final String EXTRA_TITLE = "Title";
    public static final String EXTRA_SHOW_TOOLBAR = "ShowToolbar";
    public static final String EXTRA_TRANSPARENT_BAR = "transparentBar";
    public static final String EXTRA_AUTO_TITLE = "AutoTitle";
    public static final String EXTRA_SHOW_RIGHT_TEXT = "ShowRightText";
    public static final String EXTRA_RIGHT_TEXT = "RightText";
    public static final String EXTRA_IS_MAIN = "ISMAIN";
    public static final String EXTRA_FINISH_RELOAD = "finish_reload";//完成以后需要reload url
    public static final String EXTRA_NO_TITLE = "noTitle";
    public static final String EXTRA_RIGHT_CLICK_TYPE = "RIGHT_CLICK_TYPE";
    private static final String STATE_URL_KEY = "Key-H5WebViewActivityUrl";
    private H5WebViewFragment fragment;
    private String title;
    private String url;
    private boolean isMain;
    private boolean autoTitle;
    private boolean showRightText;
    private String rightText;
    private long lastBackPressTime;
    private boolean showToolbar;
    private boolean transparentBar;
    private AndroidKeyBoardUtils keyBoardUtils;
    private boolean finishReload;

    /**
     * Neither start helper sets payType or transparentBar, so launches through them leave payType
     * null and the transparent bar off.
     */
    private static final String EXTRA_PAY_TYPE = "payType";
    public static final String PAY_TYPE_ONE = "1";
    public static final String PAY_TYPE_TWO = "2";
    private String payType;

    /**
     * Opens a non-main page with a toolbar and a fixed title, with no automatic title, no
     * right-hand text and no reload event on finish.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IS_MAIN, false);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_TOOLBAR, true);
        intent.putExtra(EXTRA_AUTO_TITLE, false);
        intent.putExtra(EXTRA_SHOW_RIGHT_TEXT, false);
        intent.putExtra(EXTRA_RIGHT_TEXT, "");
        intent.putExtra(EXTRA_FINISH_RELOAD, false);
        context.startActivity(intent);
    }

    public static void startWithOptions(Context context, String url, String title, boolean isMain, String rightText, boolean autoTitle, boolean showToolbar, boolean showRightText, boolean finishReload) {
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IS_MAIN, isMain);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_TOOLBAR, showToolbar);
        intent.putExtra(EXTRA_AUTO_TITLE, autoTitle);
        intent.putExtra(EXTRA_SHOW_RIGHT_TEXT, showRightText);
        intent.putExtra(EXTRA_RIGHT_TEXT, rightText);
        intent.putExtra(EXTRA_FINISH_RELOAD, finishReload);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.h5_activity_main;
    }

    @Override
    public void initView() {

        // Registers with EventBus, matched by the unregister in onDestroy, and builds the fragment
        // from url and payType, so both must already be read from the intent. The title listener
        // is set only when autoTitle is on and copies each page title into the toolbar. Any
        // exception from the fragment transaction is printed and swallowed.
        keyBoardUtils = AndroidKeyBoardUtils.create(this, true);

        EventBus.getDefault().register(this);

        fragment = H5WebViewFragment.newInstance(url, payType);

        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.h5_activity_content_root, fragment).commit();

            if (autoTitle) {
                if (fragment != null) {
                    fragment.setTitleListener(new H5WebView.OnReceiveTitleListener() {
                        @Override
                        public void onReceiveTitle(String title) {
                            setToolbarTitle(title);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void initData() {

    }

    @Override
    protected boolean isShowToolbar() {
        return showToolbar;
    }

    /**
     * A transparent bar forces the light mode; in every other case, the base class decides.
     */
    @Override
    protected int getStatusBarMode() {
        if (transparentBar) {
            return StatusBarFlags.MODE_LIGHT;
        }
        if (!showToolbar) {
            return super.getStatusBarMode();
        }
        return super.getStatusBarMode();
    }


    @Override
    protected CharSequence getToolbarTitle() {
        return title;
    }

    /**
     * On recreation, the URL saved in onSaveInstanceState replaces the one read from the intent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(STATE_URL_KEY);
        }
    }


    /**
     * Because this instance unregisters before posting, it does not receive its own
     * H5ReloadUrlEvent; only the other registered instances react, each calling goBack on its
     * fragment.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (keyBoardUtils != null) {
            keyBoardUtils.release();
        }

        if (finishReload) {
            EventBus.getDefault().post(new H5ReloadUrlEvent());
        }
    }

    /**
     * Delivered on the main thread for every H5ReloadUrlEvent posted while this instance is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(H5ReloadUrlEvent event) {
        if (fragment != null) {
            fragment.goBack();
        }
    }


    /**
     * While the fragment reports it can go back, the back press is consumed here. On a main
     * screen, the first press shows a press-again-to-exit toast and records the time, and a second
     * press within 2000 ms finishes. For example, presses at 0 and 1500 ms exit, while presses at
     * 0 and 2500 ms show the toast twice. Otherwise the base class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fragment == null) {
                finish();
            }
            if (fragment.canGoBack()) {
                return true;
            } else if (isMain) {
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Copies the pay flag into leftForPay only on pause, so the first onResume after launch does
     * not finish. With payType 1, launch resumes normally, the pause sets the flag, and the next
     * resume finishes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        leftForPay = shouldFinishOnResume;
        if (keyBoardUtils != null) {
            keyBoardUtils.stop();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(STATE_URL_KEY);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (keyBoardUtils != null) {
            keyBoardUtils.start();
        }
        if (leftForPay) { // back from the payment app
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_URL_KEY, url);
    }

    /**
     * The right-text menu resource is supplied only when showRightText is set; otherwise -1 is
     * returned.
     */
    @Override
    protected int getMenuRes() {
        return showRightText ? R.menu.h5_right_text : -1;
    }

    /**
     * An empty or null rightText keeps the title defined in the menu resource.
     */
    @Override
    protected void onMenuCreated(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_right_text);
        if (!TextUtils.isEmpty(rightText)) {
            item.setTitle(rightText);
        }
    }

    /**
     * Acts on the item's current title. A title containing 刷新 (refresh) calls goBack on the
     * fragment, while any other non-empty title, including ones with 返回 (back) or 关闭 (close),
     * finishes the activity. An empty title does nothing, yet the click is still reported as
     * handled.
     */
    @Override
    protected boolean onToolbarMenuClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_right_text) {

            String title = item.getTitle().toString();
            if (!TextUtils.isEmpty(title)) {
                if (title.contains("刷新")) {
                    if (fragment != null) {
                        fragment.goBack();
                    }

                } else if (title.contains("返回") || title.contains("关闭")) {
                    finish();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onToolbarMenuClick(item);
    }


    /**
     * The toolbar defaults to shown, and the other flags default to false when absent. Only a
     * payType of exactly 1 or 2 arms shouldFinishOnResume, which onPause and onResume then use.
     */
    @Override
    protected void handleIntent(Intent intent, boolean arguments) {
        url = getIntent().getStringExtra(EXTRA_URL);
        isMain = getIntent().getBooleanExtra(EXTRA_IS_MAIN, false);
        autoTitle = getIntent().getBooleanExtra(EXTRA_AUTO_TITLE, false);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        showRightText = getIntent().getBooleanExtra(EXTRA_SHOW_RIGHT_TEXT, false);
        rightText = getIntent().getStringExtra(EXTRA_RIGHT_TEXT);
        showToolbar = getIntent().getBooleanExtra(EXTRA_SHOW_TOOLBAR, true);

        finishReload = getIntent().getBooleanExtra(EXTRA_FINISH_RELOAD, false);
        transparentBar = getIntent().getBooleanExtra(EXTRA_TRANSPARENT_BAR, false);
        payType = getIntent().getStringExtra(EXTRA_PAY_TYPE);

        if (TextUtils.equals(PAY_TYPE_ONE, payType) || TextUtils.equals(PAY_TYPE_TWO, payType)) {
            shouldFinishOnResume = true;
        }
    }


    /**
     * shouldFinishOnResume is set only by handleIntent; leftForPay is refreshed from it on every
     * pause and checked on every resume.
     */
    private boolean shouldFinishOnResume;
    private boolean leftForPay;

}
