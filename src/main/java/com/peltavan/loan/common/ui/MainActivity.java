/*
 * Hosts three tab fragments, created by router path, in one container and switches between them
 * with a radio group. One tab index links the fragment array, the button list and currentTab.
 * Checking a button, whether by the user or through checkTab on a SwitchMainTabEvent, reaches
 * onCheckedChanged, then selectTab. switchTo then hides the current fragment, adds the new one the
 * first time and shows it. Only the first fragment is added at start; the others are added on
 * their first visit.
 */
package com.peltavan.loan.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elroza.andlib.x.interfaces.StatusBarFlags;
import com.peltavan.loan.base.lib.entity.event.SwitchMainTabEvent;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.common.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/main/home")
public class MainActivity extends LBBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * These are indexed like tabButtons and filled by the route paths in initFragments.
     */
    private Fragment[] mFragments = new Fragment[3];
    private RadioGroup tabGroup;
    private ArrayList<RadioButton> tabButtons;
    /**
     * This is the index of the fragment on screen. It starts at 0 to match the fragment added in
     * initView.
     */
    private int currentTab = 0;
    private Bundle savedState;

    private void checkTab(int position) {
        tabButtons.get(position).setChecked(true);
    }

    /**
     * 切换
     */
    private void switchTo(final int newTab) {
        try {
            // All steps go into one transaction that commits at once and allows state loss, so a
            // switch requested after state was saved still happens. Any exception is printed and
            // swallowed.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //隐藏当前显示的fragment
            transaction.hide(mFragments[currentTab]);
            if (!mFragments[newTab].isAdded()) {
                //第一次使用，则添加fragment
                transaction.add(R.id.main_content_root, mFragments[newTab]);
            }
            //再显示新的fragment
            transaction.show(mFragments[newTab]);
            transaction.commitNowAllowingStateLoss();

            tabButtons.get(currentTab).setChecked(false);
            tabButtons.get(newTab).setChecked(true);

            currentTab = newTab;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectTab(final int idx) {
        // currentTab becomes idx only when switchTo gets through.
        if (currentTab == idx) return;
        switchTo(idx);
    }

    private void initFragments() {
        // After a restore, the manager already holds recreated fragments. They are detached and
        // removed so only the new instances below end up in the container.
        if (savedState != null) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            transaction.detach(fragment);
                            transaction.remove(fragment);
                        }
                    }
                }
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mFragments[0] = (Fragment) ARouter.getInstance().build("/main/fragment/home").navigation();
        mFragments[1] = (Fragment) ARouter.getInstance().build("/loan/home").navigation();
        mFragments[2] = (Fragment) ARouter.getInstance().build("/mine/home").navigation();
    }

    private void initTabButtons() {
        tabButtons = new ArrayList<>(4);
        tabButtons.add(findViewById(R.id.rb_tab_main_home));
        tabButtons.add(findViewById(R.id.rb_tab_main_loan));
        tabButtons.add(findViewById(R.id.rb_tab_main_mine));
    }

    @Override
    public void initView() {
        tabGroup = findViewById(R.id.rg_tab_main);
        tabGroup.setOnCheckedChangeListener(this);
        initTabButtons();
        initFragments();

        try {
            // Only tab 0 is added here; switchTo adds the others on first selection.
            getSupportFragmentManager().beginTransaction().add(R.id.main_content_root, mFragments[0]).commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_main;
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getStatusBarMode() {
        return StatusBarFlags.MODE_LIGHT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to every fragment that is added and not detached, hidden ones
        // included.
        if (mFragments != null && mFragments.length > 0) {
            for (Fragment fragment : mFragments) {
                if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (R.id.rb_tab_main_home == checkedId) {
            selectTab(0);
        } else if (R.id.rb_tab_main_loan == checkedId) {
            selectTab(1);
        } else if (R.id.rb_tab_main_mine == checkedId) {
            selectTab(2);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, which runs initView and so initFragments.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This runs on the main thread. Checking the button lets the radio group's listener do the
     * switch; for example, HomeFragment's "more" view posts an event built with 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchMainTabEvent event) {
        if (event != null) {
            checkTab(event.getTab());
        }
    }

    private long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit. A press at time t shows the toast and records t.
        // Another press at t + 1500 finishes and ends the process, while one at t + 2500 shows the
        // toast again. Back is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
