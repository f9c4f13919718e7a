/*
 * Opens the product detail screen through ARouter, optionally sending a user who is not logged in
 * to the login route instead. The by-number variants build a Product holding only its platform
 * number.
 */
package com.peltavan.loan.base.lib.manager;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.peltavan.loan.base.lib.entity.Product;

/**
 * 统一处理产品详情跳转
 */
public final class JumpProductDetailManager {

    /**
     * 打开产品详情
     */
    public static void openProductDetail(Product product) {
        openProductDetailWithLogin(product, false);
    }


    /**
     * 打开产品详情, 检测是否需要跳转到登录
     *
     * @param checkLogin 是否需要检测登录
     */
    public static void openProductDetailWithLogin(Product product, boolean checkLogin) {
        // The login check runs before the null check, so a logged-out user is sent to login even
        // when product is null.
        if (checkLogin && !UserManager.isLoggedIn()) {
            ARouter.getInstance()
                    .build("/main/login/register")
                    .navigation();
            return;
        }
        if (product == null) {
            return;
        }
        ARouter.getInstance().build("/loan/product/detail")
                .withSerializable("product", product)
                .navigation();
    }

    /**
     * 打开产品详情
     *
     * @param platformNo 产品平台编号
     */
    public static void openProductDetailByNo(String platformNo) {
        openProductDetailByNoWithLogin(platformNo, false);
    }

    /**
     * 打开产品详情, 检测是否需要跳转到登录界面
     *
     * @param platformNo 产品平台编号
     * @param checkLogin 是否需要检测登录
     */
    public static void openProductDetailByNoWithLogin(String platformNo, boolean checkLogin) {
        if (checkLogin && !UserManager.isLoggedIn()) {
            ARouter.getInstance()
                    .build("/main/login/register")
                    .navigation();
            return;
        }
        // A null or empty number opens nothing.
        if (TextUtils.isEmpty(platformNo)) {
            return;
        }
        // The detail screen receives this Product with only platformNo set.
        Product product = new Product();
        product.setPlatformNo(platformNo);
        ARouter.getInstance().build("/loan/product/detail")
                .withSerializable("product", product)
                .navigation();
    }

}
