/*
 * Hosts one order list page per entry of the order_tabs string array, in a ViewPager with a
 * sliding tab bar. initView reads the titles, binds the views, keeps selectedIndex in step with
 * the selected page and calls loadFragments. loadFragments routes to one fragment per title with
 * the title passed as "type", and setupPager then attaches the adapter and the tabs. handleIntent
 * reads the starting page from the "index" extra.
 */
package com.peltavan.loan.main.ui;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.flyco.tablayout.SlidingTabLayout;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.main.R;

import java.util.ArrayList;

@Route(path = "/loan/order/activity")
public class OrderActivity extends LBBaseActivity {
    private ViewPager pager;
    private SlidingTabLayout tabLayout;

    private int selectedIndex;
    private String[] tabTitles;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>(0);

    private void setupPager() {
        tabLayout.setVisibility(View.VISIBLE);
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate those lists.
        pager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(pager);

        // Page 0 is already shown by default, so any other stored index is selected without
        // animation; an "index" extra of 2 opens the third tab directly.
        if (selectedIndex > 0) {
            pager.setCurrentItem(selectedIndex, false);
        }
    }

    private void loadFragments() {
        // Fragments are added in title order, so the list position and the title position stay
        // matched for the adapter. An empty title array still calls setupPager, with zero pages.
        if (tabTitles != null && tabTitles.length > 0) {
            for (final String type : tabTitles) {
                Fragment fragment = (Fragment) ARouter.getInstance().build("/loan/order/fragment")
                        .withString("type", type)
                        .navigation();
                mFragments.add(fragment);
            }
        }

        setupPager();
    }

    @Override
    public int getLayoutId() {
        return R.layout.loan_activity_order;
    }

    @Override
    public void initView() {
        tabTitles = getResources().getStringArray(R.array.order_tabs);

        tabLayout = findViewById(R.id.stl_order_list_tab);

        pager = findViewById(R.id.vp_order_list_content_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loadFragments();
    }

    @Override
    protected int getTitleId() {
        return R.string.my_loan;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void handleIntent(Intent intent, boolean isNewIntent) {
        if (intent != null) {
            // A missing extra gives 0, the first tab.
            selectedIndex = intent.getIntExtra("index", 0);
        }
    }

    /**
     * Serves the fragments built in loadFragments. Each page title is the entry of tabTitles at
     * the same position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
