/*
 * Carries the server's upgrade answer and hands it to AppUpgradeManager through the AppUpgradeInfo
 * interface methods. The raw fields come from JSON, and three of them are renamed by
 * SerializedName. The interface methods turn the type and way codes into booleans, and they fetch
 * display texts from string resources through the application context on each call.
 */
package com.peltavan.loan.base.lib.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.elroza.andlib.x.BaseApplication;
import com.elroza.andlib.x.utils.AppUtils;
import com.peltavan.loan.base.lib.R;
import com.peltavan.loan.base.lib.manager.AppUpgradeManager;

import java.io.Serializable;

public class AppUpgradeInfoEntity implements Serializable, AppUpgradeManager.AppUpgradeInfo {
    private static final long serialVersionUID = 1785697307998760060L;

    /**
     * The JSON key upgradeStatus fills upgradStatus, and targetVersion and upgradeUrl below map
     * the same way onto upgradV and upgradUrl.
     */
    @SerializedName("upgradeStatus")
    private String upgradStatus;
    private String upgradeType;
    private String content;
    @SerializedName("targetVersion")
    private String upgradV;
    @SerializedName("upgradeUrl")
    private String upgradUrl;
    /**
     * A code read by apkInnerUpgrade and webBrowserUpgrade: "0" selects an in-app download and "1"
     * selects a browser. Any other value, or null, makes both return false.
     */
    private String upgradeWay;

    public String getContent() {
        return content;
    }

    public String getUpgradStatus() {
        return upgradStatus;
    }

    public String getUpgradUrl() {
        return upgradUrl;
    }

    public String getUpgradV() {
        return upgradV;
    }

    public String getUpgradeType() {
        return upgradeType;
    }

    public String getUpgradeWay() {
        return upgradeWay;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUpgradStatus(String upgradStatus) {
        this.upgradStatus = upgradStatus;
    }

    public void setUpgradUrl(String upgradUrl) {
        this.upgradUrl = upgradUrl;
    }

    public void setUpgradV(String upgradV) {
        this.upgradV = upgradV;
    }

    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    public void setUpgradeWay(String upgradeWay) {
        this.upgradeWay = upgradeWay;
    }

    @Override
    public String toString() {
        // The printed labels use the Java field names, not the JSON keys.
        return "AppUpgradeBean{" +
                "upgradeType='" + upgradeType + '\'' +
                ", content='" + content + '\'' +
                ", upgradV='" + upgradV + '\'' +
                ", upgradStatus='" + upgradStatus + '\'' +
                ", upgradUrl='" + upgradUrl + '\'' +
                ", upgradeWay='" + upgradeWay + '\'' +
                '}';
    }

    @Override
    public String appUpgradeUrl() {
        return upgradUrl;
    }

    @Override
    public String downloadingContentTip() {
        // Each tip is read from resources on every call, so BaseApplication must already hold a
        // context, and the text follows the resources in effect at that moment.
        return BaseApplication.getContext().getResources().getString(R.string.app_upgrade_downloading);
    }

    @Override
    public boolean apkInnerUpgrade() {
        return TextUtils.equals(upgradeWay, "0");
    }

    @Override
    public boolean forceUpgrade() {
        // Only the exact string "1" forces the upgrade. TextUtils.equals treats a null upgradeType
        // as not equal, so the result is false.
        return TextUtils.equals(upgradeType, "1");
    }

    @Override
    public String newVersion() {
        return upgradV;
    }

    @Override
    public String noUpgradeTip() {
        return BaseApplication.getContext().getResources().getString(R.string.app_no_upgrade_tip);
    }

    @Override
    public String oldVersion() {
        // The old version is the installed app's version name, fetched fresh on each call, while
        // newVersion comes from the server's targetVersion.
        return AppUtils.getVersionName(BaseApplication.getContext());
    }

    @Override
    public String onDownloadingTip() {
        return BaseApplication.getContext().getResources().getString(R.string.app_upgrading);
    }

    @Override
    public String onFailedTip() {
        return BaseApplication.getContext().getResources().getString(R.string.app_upgrade_failed_tip);
    }

    @Override
    public String onInstallTip() {
        return BaseApplication.getContext().getResources().getString(R.string.app_install);
    }

    @Override
    public String onRetryTip() {
        return BaseApplication.getContext().getResources().getString(R.string.app_upgrade_retry);
    }

    @Override
    public String onSuccessTip() {
        return BaseApplication.getContext().getResources().getString(R.string.app_upgrade_success_tip);
    }

    @Override
    public String upgradeContent() {
        return content;
    }

    @Override
    public boolean webBrowserUpgrade() {
        return TextUtils.equals(upgradeWay, "1");
    }
}
