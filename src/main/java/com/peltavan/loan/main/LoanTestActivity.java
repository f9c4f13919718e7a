/*
 * Screen that only supplies its layout resource; initView and initData do nothing, so it shows the
 * layout as declared.
 */
package com.peltavan.loan.main;

import com.peltavan.loan.base.lib.ui.LBBaseActivity;

public class LoanTestActivity extends LBBaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.loan_activity_test;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
