/*
 * Maps the string code returned by the product dispatch request to a navigation outcome, each
 * constant holding one fixed code; LoanProductDetailActivity switches on the matched constant.
 */
package com.peltavan.loan.main.enums;

public enum DispatchResult {

    Unknown("-100"),

    /**
     * 首页
     */
    Homepage("-4"),

    /**
     * 登录
     */
    Unlogin("-1"),

    /**
     * 第三方联合登录
     */
    NormalUnionThird("1"),

    /**
     * 原生联合登录
     */
    NormalUnionNative("2"),

    /**
     * 强制联合登录
     */
    ForceUnion("3"),

    /**
     * 产品详情
     */
    ProductDetail("4"),

    /**
     * 订单详情
     */
    OrderDetail("5"),

    /**
     * 失败
     */
    Failed("6"),

    /**
     * 下载详情
     */
    DownloadApp("7"),

    /**
     * 下线
     */
    OffLine("8"),

    /**
     * APK 安装包
     */
    APK("10");

    private String type;

    DispatchResult(String type) {
        this.type = type;
    }

    /**
     * Scans every constant with exact equals, so null or an unlisted code such as "9" falls back
     * to Unknown.
     */
    public static DispatchResult matchResult(String type) {
        for (DispatchResult result : values()) {
            if (result.type().equals(type)) {
                return result;
            }
        }
        return Unknown;
    }

    public String type() {
        return this.type;
    }
}
