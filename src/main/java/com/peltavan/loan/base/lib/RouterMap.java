/*
 * Route path constants shared across modules, grouped by first segment into main, loan, mine, h5
 * and common; the class holds only these strings and no logic.
 */
package com.peltavan.loan.base.lib;

/**
 * 全局统一路由表，格式：/整体/组件/详细
 */
@SuppressWarnings("unused")
public final class RouterMap {
    /**
     * Main group routes: the home page, its fragment form, and login or registration.
     */
    public static final String MAIN_HOME = "/main/home";
    public static final String MAIN_FRAGMENT_HOME = "/main/fragment/home";
    public static final String MAIN_LOGIN_REGISTER = "/main/login/register";

    public static final String LOAN_HOME = "/loan/home";
    public static final String LOAN_PRODUCT_DETAIL = "/loan/product/detail";
    /**
     * The three product fragment routes share one prefix, separate from the product detail route.
     */
    public static final String LOAN_PRODUCT_FRAGMENT_DISPATCH = "/loan/product/fragment/dispatch";
    public static final String LOAN_PRODUCT_FRAGMENT_APK = "/loan/product/fragment/apk";
    public static final String LOAN_PRODUCT_FRAGMENT_FAILED = "/loan/product/fragment/failed";
    public static final String LOAN_ORDER_ACTIVITY = "/loan/order/activity";
    public static final String LOAN_ORDER_FRAGMENT = "/loan/order/fragment";

    /**
     * Mine group routes cover home, about us, settings, browser records and feedback.
     */
    public static final String MINE_HOME = "/mine/home";
    public static final String MINE_ABOUT_US = "/mine/about/us";
    public static final String MINE_SETTING = "/mine/setting";
    public static final String MINE_BROWSER_RECORDS = "/mine/browser/records";
    public static final String MINE_FEEDBACK = "/mine/feedback";

    /**
     * H5 has both an activity route and a fragment route.
     */
    public static final String H5_ACTIVITY = "/h5/activity";
    public static final String H5_FRAGMENT = "/h5/fragment";

    /**
     * The only route in the common group.
     */
    public static final String COMMON_SERVICE_MAIN = "/common/service/main";
}
