/*
 * Activity that only supplies the common_activity_test layout to LBBaseActivity and leaves its
 * view and data setup hooks empty.
 */
package com.peltavan.loan.common;

import com.peltavan.loan.base.lib.ui.LBBaseActivity;

public class CommonTestActivity extends LBBaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.common_activity_test;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
