package com.peltavan.loan.main.ui;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.peltavan.loan.base.lib.ui.LBBaseLazyFragment;
import com.peltavan.loan.main.R;

/**
 * Description: 贷超分发界面
 */
@Route(path = "/loan/product/fragment/dispatch")
public class ProductDispatchFragment extends LBBaseLazyFragment {
    /**
     * onLazyLoad and initView are empty, so this screen shows only the
     * loan_fragment_product_dispatch layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.loan_fragment_product_dispatch;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void initView(View view) {

    }
}
