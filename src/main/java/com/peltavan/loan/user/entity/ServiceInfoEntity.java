/*
 * Serializable payload of UserApi.getServiceInfo with a phone number, WeChat name and number,
 * QR-code image and email. Each field sits behind a getter and setter that store any value, null
 * included. AboutUsActivity displays its email and tel.
 */
package com.peltavan.loan.user.entity;

import java.io.Serializable;

/**
 * @功能描述: 顾问信息
 */
public class ServiceInfoEntity implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 2224409061593221771L;

    /**
     * 电话
     */
    private String tel;
    /**
     * 微信名
     */
    private String wechatName;
    /**
     * 微信号
     */
    private String wechatNo;
    /**
     * 微信二维码图片
     */
    private String qrCode;
    /**
     * 邮箱
     */
    private String email;

    public String getEmail() {
        return email;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getTel() {
        return tel;
    }

    public String getWechatName() {
        return wechatName;
    }

    public String getWechatNo() {
        return wechatNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    public void setWechatNo(String wechatNo) {
        this.wechatNo = wechatNo;
    }

    @Override
    public String toString() {
        // Null fields print as 'null', for example tel='null', so missing data never breaks the
        // string.
        return "ServiceInfoEntity{" +
                "tel='" + tel + '\'' +
                ", wechatName='" + wechatName + '\'' +
                ", wechatNo='" + wechatNo + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
