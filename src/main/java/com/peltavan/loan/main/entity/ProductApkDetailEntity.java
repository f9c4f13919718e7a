/*
 * Holds one platform's details as returned by the platform apk detail request in LoanApi:
 * identifiers, name and icon, amount and period bounds, rate, fee and repayment texts, overdue
 * policy, company contact, download links per OS and two string lists. It is a plain mutable bean:
 * every setter stores its argument unchanged and every getter returns the stored value, with no
 * validation, defaulting or copying. Callers fill it through the setters and read it back through
 * the getters.
 */
package com.peltavan.loan.main.entity;

import java.io.Serializable;
import java.util.List;

/**
 * <p>产品详情数据实体类<p/>
 */

public class ProductApkDetailEntity implements Serializable {


    /**
     * 序列化版本号UID
     */
    private static final long serialVersionUID = 1595328237450854691L;

    /**
     * Identifiers are kept as strings, so any comparison between them is textual, and nothing here
     * checks that platformId and platformNo match each other.
     */
    private String platformId;
    private String platformNo;
    private String platformName;
    private String iconURL;
    private String productURL;
    /**
     * Amount and period bounds are stored as text, not numbers: the order of minimum and maximum
     * is not enforced, and any arithmetic needs the caller to parse them, which fails on text that
     * is not a number.
     */
    private String maximumAmount;
    private String minimumAmount;
    private String minimumPeriod;
    private String maximumPeriod;
    /**
     * Stored as text like the bounds, with no unit or format imposed by this class.
     */
    private String interestrate;
    /**
     * Primitive int, so an instance that was never given a value reports 0, which cannot be told
     * apart from an explicit 0; the String fields read null instead.
     */
    private int platformType;
    private String otherFeeDesc;
    /**
     * repaymeentDesc and repaymeentWay keep this spelling in their getter and setter names, so
     * renaming either field also renames its accessors and changes the field name in the
     * serialized form.
     */
    private String repaymeentDesc;
    private String repaymeentWay;
    private String overduePolicy;
    private String companyName;
    private String companyPhone;
    /**
     * Separate download links for each OS; either one reads null if it was never set.
     */
    private String iosDownUrl;
    private String androidDownUrl;
    /**
     * Both lists are stored and returned by reference, so changing a list obtained from a getter
     * changes this object's contents, and a list that was never set stays null.
     */
    private List<String> rebateDetail;
    private List<String> proses;

    public String getAndroidDownUrl() {
        return androidDownUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getInterestrate() {
        return interestrate;
    }

    public String getIosDownUrl() {
        return iosDownUrl;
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

    public String getOtherFeeDesc() {
        return otherFeeDesc;
    }

    public String getOverduePolicy() {
        return overduePolicy;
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

    public int getPlatformType() {
        return platformType;
    }

    public String getProductURL() {
        return productURL;
    }

    public List<String> getProses() {
        return proses;
    }

    public List<String> getRebateDetail() {
        return rebateDetail;
    }

    public String getRepaymeentDesc() {
        return repaymeentDesc;
    }

    public String getRepaymeentWay() {
        return repaymeentWay;
    }

    public void setAndroidDownUrl(String androidDownUrl) {
        this.androidDownUrl = androidDownUrl;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setInterestrate(String interestrate) {
        this.interestrate = interestrate;
    }

    public void setIosDownUrl(String iosDownUrl) {
        this.iosDownUrl = iosDownUrl;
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

    public void setOtherFeeDesc(String otherFeeDesc) {
        this.otherFeeDesc = otherFeeDesc;
    }

    public void setOverduePolicy(String overduePolicy) {
        this.overduePolicy = overduePolicy;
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

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setProses(List<String> proses) {
        this.proses = proses;
    }

    public void setRebateDetail(List<String> rebateDetail) {
        this.rebateDetail = rebateDetail;
    }

    public void setRepaymeentDesc(String repaymeentDesc) {
        this.repaymeentDesc = repaymeentDesc;
    }

    public void setRepaymeentWay(String repaymeentWay) {
        this.repaymeentWay = repaymeentWay;
    }

    /**
     * Prints the fields in a different order from their declaration, with rebateDetail right after
     * interestrate. String fields are wrapped in quotes, while platformType and the two lists are
     * not, and the lists print through their own toString.
     */
    @Override
    public String toString() {
        return "ProductApkDetailEntity{" +
                "platformId='" + platformId + '\'' +
                ", platformNo='" + platformNo + '\'' +
                ", platformName='" + platformName + '\'' +
                ", iconURL='" + iconURL + '\'' +
                ", productURL='" + productURL + '\'' +
                ", maximumAmount='" + maximumAmount + '\'' +
                ", minimumAmount='" + minimumAmount + '\'' +
                ", minimumPeriod='" + minimumPeriod + '\'' +
                ", maximumPeriod='" + maximumPeriod + '\'' +
                ", interestrate='" + interestrate + '\'' +
                ", rebateDetail=" + rebateDetail +
                ", platformType=" + platformType +
                ", otherFeeDesc='" + otherFeeDesc + '\'' +
                ", repaymeentDesc='" + repaymeentDesc + '\'' +
                ", repaymeentWay='" + repaymeentWay + '\'' +
                ", overduePolicy='" + overduePolicy + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyPhone='" + companyPhone + '\'' +
                ", iosDownUrl='" + iosDownUrl + '\'' +
                ", androidDownUrl='" + androidDownUrl + '\'' +
                ", proses=" + proses +
                '}';
    }
}
