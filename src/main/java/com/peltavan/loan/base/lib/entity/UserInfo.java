/*
 * Serializable user record filled from JSON, where four fields take differently spelled keys
 * through SerializedName. The accessors read and write fields with no checks or conversion.
 */
package com.peltavan.loan.base.lib.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Changing this value makes previously serialized UserInfo objects unreadable, because
     * deserialization rejects a mismatched serialVersionUID.
     */
    private static final  long serialVersionUID = 4038584663421381224L;

    /**
     * The only numeric field, which reads 0 until set, while every other field is a String that
     * stays null until set.
     */
    private int certificationStatus;
    private String headImg;
    /**
     * idcardno, realname, haseBasicVerify and unMarkRealname are the JSON keys for idCardNO,
     * realName, hasBasicVerify and unMarkRealName.
     */
    @SerializedName("idcardno")
    private String idCardNO;
    private String phone;
    @SerializedName("realname")
    private String realName;
    private String token;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text themselves.
     */
    @SerializedName("haseBasicVerify")
    private String hasBasicVerify;
    /**
     * The unread count is kept as text, not as a number.
     */
    private String unread;
    private String userId;
    //用户真实手机号
    private String realPhone;
    @SerializedName("unMarkRealname")
    private String unMarkRealName;
    //真实证件号
    private String realIdCardNo;

    public int getCertificationStatus() {
        return certificationStatus;
    }

    public String getHasBasicVerify() {
        return hasBasicVerify;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getIdCardNO() {
        return idCardNO;
    }

    public String getPhone() {
        return phone;
    }

    public String getRealIdCardNo() {
        return realIdCardNo;
    }

    public String getRealName() {
        return realName;
    }

    public String getRealPhone() {
        return realPhone;
    }

    public String getToken() {
        return token;
    }

    public String getUnMarkRealName() {
        return unMarkRealName;
    }

    public String getUnread() {
        return unread;
    }

    public String getUserId() {
        return userId;
    }

    public void setCertificationStatus(int certificationStatus) {
        this.certificationStatus = certificationStatus;
    }

    public void setHasBasicVerify(String hasBasicVerify) {
        this.hasBasicVerify = hasBasicVerify;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIdCardNO(String idCardNO) {
        this.idCardNO = idCardNO;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRealIdCardNo(String realIdCardNo) {
        this.realIdCardNo = realIdCardNo;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRealPhone(String realPhone) {
        this.realPhone = realPhone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnMarkRealName(String unMarkRealName) {
        this.unMarkRealName = unMarkRealName;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // All twelve fields are printed, including the token, the phone numbers and the identity
        // numbers, so any log of this object records them.
        return "UserInfo{" +
                "certificationStatus=" + certificationStatus +
                ", headImg='" + headImg + '\'' +
                ", idCardNO='" + idCardNO + '\'' +
                ", phone='" + phone + '\'' +
                ", realName='" + realName + '\'' +
                ", token='" + token + '\'' +
                ", hasBasicVerify='" + hasBasicVerify + '\'' +
                ", unread='" + unread + '\'' +
                ", userId='" + userId + '\'' +
                ", realPhone='" + realPhone + '\'' +
                ", unMarkRealName='" + unMarkRealName + '\'' +
                ", realIdCardNo='" + realIdCardNo + '\'' +
                '}';
    }
}
