/*
 * Serializable payload of UserApi.getOrderBadgeCount, holding a mobile phone, seven numbered icon
 * counts, an unread count and a message status flag. Every field has a plain getter and setter
 * with no checks. The counts are kept as strings, so a caller must parse them and handle null, the
 * value of any field left unset.
 */
package com.peltavan.loan.user.entity;

import java.io.Serializable;

public class OrderBadgeCountEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible; changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6010274950053383206L;

    /**
     * 电话
     */
    private String mobilePhone;
    /**
     * The seven icon counts are told apart only by their number; this class attaches no meaning to
     * them.
     */
    private String iconNum1;
    private String iconNum2;
    private String iconNum3;
    private String iconNum4;
    private String iconNum5;
    private String iconNum6;
    private String iconNum7;
    /**
     * 未读消息
     */
    private String unread;

    /**
     * Defaults to false when never set.
     */
    private boolean messageStatus;

    public String getIconNum1() {
        return iconNum1;
    }

    public void setIconNum1(String iconNum1) {
        this.iconNum1 = iconNum1;
    }

    public String getIconNum2() {
        return iconNum2;
    }

    public void setIconNum2(String iconNum2) {
        this.iconNum2 = iconNum2;
    }

    public String getIconNum3() {
        return iconNum3;
    }

    public void setIconNum3(String iconNum3) {
        this.iconNum3 = iconNum3;
    }

    public String getIconNum4() {
        return iconNum4;
    }

    public void setIconNum4(String iconNum4) {
        this.iconNum4 = iconNum4;
    }

    public String getIconNum5() {
        return iconNum5;
    }

    public void setIconNum5(String iconNum5) {
        this.iconNum5 = iconNum5;
    }

    public String getIconNum6() {
        return iconNum6;
    }

    public void setIconNum6(String iconNum6) {
        this.iconNum6 = iconNum6;
    }

    public String getIconNum7() {
        return iconNum7;
    }

    public void setIconNum7(String iconNum7) {
        this.iconNum7 = iconNum7;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public boolean isMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(boolean messageStatus) {
        this.messageStatus = messageStatus;
    }

    @Override
    public String toString() {
        // Prints every field under the label OrderBadge, quoting the strings, so an unset count
        // appears as iconNum1='null'.
        return "OrderBadge{" +
                "mobilePhone='" + mobilePhone + '\'' +
                ", iconNum1='" + iconNum1 + '\'' +
                ", iconNum2='" + iconNum2 + '\'' +
                ", iconNum3='" + iconNum3 + '\'' +
                ", iconNum4='" + iconNum4 + '\'' +
                ", iconNum5='" + iconNum5 + '\'' +
                ", iconNum6='" + iconNum6 + '\'' +
                ", iconNum7='" + iconNum7 + '\'' +
                ", unread='" + unread + '\'' +
                ", messageStatus=" + messageStatus +
                '}';
    }
}
