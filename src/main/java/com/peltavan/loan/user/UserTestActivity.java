/*
 * Bare activity that inflates user_activity_test and leaves initView and initData empty.
 */
package com.peltavan.loan.user;

import com.peltavan.loan.base.lib.ui.LBBaseActivity;

public class UserTestActivity extends LBBaseActivity{
    @Override
    public int getLayoutId() {
        return R.layout.user_activity_test;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
