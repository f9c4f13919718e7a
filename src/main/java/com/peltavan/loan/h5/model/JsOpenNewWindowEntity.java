/*
 * Holds the settings for opening a new window as a mutable serializable bean: title, url,
 * startColor and endColor, backUrl, a reload flag, platformNo and validTime. Each setter stores
 * its argument as given and each getter returns it, with no checks and no defaults beyond Java's.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

/**
 * js调用新开新打开
 */

public class JsOpenNewWindowEntity implements Serializable {


    /**
     * Fixed version id keeps serialized instances readable after recompiling; changing it makes
     * previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 815636972539408060L;

    private String title;
    private String url;
    private String startColor;
    private String endColor;
    private String backUrl;
    /**
     * Primitive boolean, so it reads false until set, while every String field reads null until
     * set.
     */
    private boolean reload;
    private String platformNo;
    private String validTime;

    public String getBackUrl() {
        return backUrl;
    }

    public String getEndColor() {
        return endColor;
    }

    public String getPlatformNo() {
        return platformNo;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getValidTime() {
        return validTime;
    }

    public boolean isReload() {
        return reload;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public void setPlatformNo(String platformNo) {
        this.platformNo = platformNo;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    @Override
    public String toString() {
        // Wraps each String field in single quotes but not reload, so a null string shows as
        // 'null' inside quotes.
        return "JsOpenNewWindowEntity{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", startColor='" + startColor + '\'' +
                ", endColor='" + endColor + '\'' +
                ", backUrl='" + backUrl + '\'' +
                ", reload=" + reload +
                ", platformNo='" + platformNo + '\'' +
                ", validTime='" + validTime + '\'' +
                '}';
    }
}
