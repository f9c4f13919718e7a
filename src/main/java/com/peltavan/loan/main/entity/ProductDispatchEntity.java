/*
 * Plain serializable value object for one dispatch result: a code and message, a jump URL, order
 * number, title, duration and platform name. All of them are Strings that stay null until their
 * setter is called, and nothing is validated or converted.
 */
package com.peltavan.loan.main.entity;

import java.io.Serializable;

public class ProductDispatchEntity implements Serializable {
    private static final long serialVersionUID = 8692905328267615312L;

    private String code;
    private String duration;
    private String jumpUrl;
    private String msg;
    private String orderNo;
    private String platformName;
    private String title;

    public String getCode() {
        return code;
    }

    public String getDuration() {
        return duration;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getTitle() {
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints all seven fields, in an order that differs from the declarations, with each value
        // in single quotes. A null field appears as 'null', so it cannot be told apart from the
        // literal text null.
        return "ProductDispatchEntity{" +
                "code='" + code + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", title='" + title + '\'' +
                ", msg='" + msg + '\'' +
                ", duration='" + duration + '\'' +
                ", platformName='" + platformName + '\'' +
                '}';
    }
}
