/*
 * Data object for one loan product, holding display fields that LoanAdapter renders, JSON-mapped
 * server fields, and a local selection flag. Every amount, period and count is a String, so
 * comparisons and joins elsewhere work on text, not numbers. Several fields are typed Object and
 * keep whatever value was stored. The accessors only read or write the matching field, with no
 * checks.
 */
package com.peltavan.loan.base.lib.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8653909058802239640L;

    private String platformId;
    private String platformNo;
    /**
     * Starts as an empty string, so a product whose name was never set returns "" rather than null
     * from getPlatformName.
     */
    private String platformName = "";
    private String iconURL;
    /**
     * LoanAdapter loads iconURL only when it is non-empty, and clears the logo view otherwise.
     */
    private String productURL;
    /**
     * Amount and period bounds are text, and LoanAdapter compares each pair with equals. So "500"
     * and "500.00" count as different and show as the range "500-500.00".
     */
    private String maximumAmount;
    private String minimumAmount;
    private String minimumPeriod;
    private String maximumPeriod;
    private String desc;
    /**
     * The JSON key for this field is the lower-case interestrate.
     */
    @SerializedName("interestrate")
    private String interestRate;
    private String lendingTime;

    private String tag;
    /**
     * This field and platformPushMax, bank, overduedec, rebateTitle and rebateDetail are typed
     * Object and accept any value. Under Java serialization each must hold a Serializable value,
     * or writing the Product throws NotSerializableException.
     */
    private Object applicationNumber;
    /**
     * Apply count kept as text. LoanAdapter shows "0" when it is null or empty.
     */
    private String applyUserAmount;
    private Object platformPushMax;

    public String getApiFinished() {
        return apiFinished;
    }

    public Object getApplicationNumber() {
        return applicationNumber;
    }

    public String getApplyRate() {
        return applyRate;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public String getApplyUserAmount() {
        return applyUserAmount;
    }

    public Object getBank() {
        return bank;
    }

    public String getDesc() {
        return desc;
    }

    public String getFastLoanTime() {
        return fastLoanTime;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public String getLendingTime() {
        return lendingTime;
    }

    public String getMaximumAmount() {
        return maximumAmount;
    }

    public String getMaximumPeriod() {
        return maximumPeriod;
    }

    public String getMinimumAmount() {
        return minimumAmount;
    }

    public String getMinimumPeriod() {
        return minimumPeriod;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Object getOverduedec() {
        return overduedec;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPlatformNo() {
        return platformNo;
    }

    public Object getPlatformPushMax() {
        return platformPushMax;
    }

    public String getProductURL() {
        return productURL;
    }

    public Object getRebateDetail() {
        return rebateDetail;
    }

    public Object getRebateTitle() {
        return rebateTitle;
    }

    public int getShowButton() {
        return showButton;
    }

    public String getTag() {
        return tag;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isHashUnfinishedOrder() {
        return hashUnfinishedOrder;
    }

    public void setApiFinished(String apiFinished) {
        this.apiFinished = apiFinished;
    }

    public void setApplicationNumber(Object applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    public void setApplyRate(String applyRate) {
        this.applyRate = applyRate;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void setApplyUserAmount(String applyUserAmount) {
        this.applyUserAmount = applyUserAmount;
    }

    public void setBank(Object bank) {
        this.bank = bank;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFastLoanTime(String fastLoanTime) {
        this.fastLoanTime = fastLoanTime;
    }

    public void setHashUnfinishedOrder(boolean hashUnfinishedOrder) {
        this.hashUnfinishedOrder = hashUnfinishedOrder;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public void setLendingTime(String lendingTime) {
        this.lendingTime = lendingTime;
    }

    public void setMaximumAmount(String maximumAmount) {
        this.maximumAmount = maximumAmount;
    }

    public void setMaximumPeriod(String maximumPeriod) {
        this.maximumPeriod = maximumPeriod;
    }

    public void setMinimumAmount(String minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public void setMinimumPeriod(String minimumPeriod) {
        this.minimumPeriod = minimumPeriod;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOverduedec(Object overduedec) {
        this.overduedec = overduedec;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setPlatformNo(String platformNo) {
        this.platformNo = platformNo;
    }

    public void setPlatformPushMax(Object platformPushMax) {
        this.platformPushMax = platformPushMax;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setRebateDetail(Object rebateDetail) {
        this.rebateDetail = rebateDetail;
    }

    public void setRebateTitle(Object rebateTitle) {
        this.rebateTitle = rebateTitle;
    }

    public void setShowButton(int showButton) {
        this.showButton = showButton;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String apiFinished;
    private String applyRate;
    private Object bank;
    /**
     * Read through isHashUnfinishedOrder and set through setHashUnfinishedOrder, and false until
     * set.
     */
    private boolean hashUnfinishedOrder;// 是否有未完成订单
    private String orderNo;
    private Object overduedec;
    private Object rebateTitle;
    private Object rebateDetail;
    private String fastLoanTime;

    /**
     * showButton and applyStatus are ints and read as 0 until set.
     */
    private int showButton;
    private int applyStatus;//当前申请状态

    private boolean isChecked;// 页面item选择标识

    /**
     * isChecked, showButton, applyStatus and applyUserAmount are left out of this string, so a
     * logged Product does not show them.
     */
    @Override
    public String toString() {
        return "Product{" +
                "platformId='" + platformId + '\'' +
                ", platformNo='" + platformNo + '\'' +
                ", platformName='" + platformName + '\'' +
                ", iconURL='" + iconURL + '\'' +
                ", productURL='" + productURL + '\'' +
                ", maximumAmount='" + maximumAmount + '\'' +
                ", minimumAmount='" + minimumAmount + '\'' +
                ", minimumPeriod='" + minimumPeriod + '\'' +
                ", maximumPeriod='" + maximumPeriod + '\'' +
                ", desc='" + desc + '\'' +
                ", interestRate='" + interestRate + '\'' +
                ", lendingTime='" + lendingTime + '\'' +
                ", tag='" + tag + '\'' +
                ", applicationNumber=" + applicationNumber +
                ", platformPushMax=" + platformPushMax +
                ", apiFinished='" + apiFinished + '\'' +
                ", applyRate='" + applyRate + '\'' +
                ", bank=" + bank +
                ", hashUnfinishedOrder=" + hashUnfinishedOrder +
                ", orderNo='" + orderNo + '\'' +
                ", overduedec=" + overduedec +
                ", rebateTitle=" + rebateTitle +
                ", rebateDetail=" + rebateDetail +
                ", fastLoanTime='" + fastLoanTime + '\'' +
                '}';
    }
}
