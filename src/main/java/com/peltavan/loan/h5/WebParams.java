/*
 * Holds a URL, title texts, colors and show flags for a web page and carries them between
 * components as a Parcelable. Values are filled in through chained setters that each return this,
 * and are read back through plain getters. writeToParcel and the Parcel constructor must handle
 * the sixteen fields in exactly the same order and types, because a Parcel has no field names.
 */
package com.peltavan.loan.h5;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

public class WebParams implements Parcelable {
    /**
     * Lets the platform rebuild instances from a Parcel and allocate typed arrays; the field must
     * be named CREATOR for Parcelable lookup.
     */
    public static final Creator<WebParams> CREATOR = new Creator<WebParams>() {
        @Override
        public WebParams createFromParcel(Parcel in) {
            return new WebParams(in);
        }

        @Override
        public WebParams[] newArray(int size) {
            return new WebParams[size];
        }
    };
    private boolean showBack;
    private boolean showClose;
    private boolean showRefresh;
    private boolean showTitle;
    private String url;
    private String title;
    private String subtitle;
    private String rightText;
    private boolean showShare;
    private boolean showMenu;
    private boolean showLoading;
    private boolean fullScreen;
    /**
     * Colors are packed ARGB ints; an unset color stays 0, which as ARGB is fully transparent.
     */
    @ColorInt
    private int titleColor;
    @ColorInt
    private int backgroundColor;
    @ColorInt
    private int textColor;

    public String getRightText() {
        return rightText;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Declared apart from the other flags, but still written and read last in the parcel.
     */
    private boolean showDivider;

    public boolean getShowDivider() {
        return showDivider;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public boolean getShowTitle() {
        return showTitle;
    }

    public boolean getShowShare() {
        return showShare;
    }

    public boolean getShowMenu() {
        return showMenu;
    }

    public boolean getShowClose() {
        return showClose;
    }

    public boolean getShowBack() {
        return showBack;
    }

    public boolean getShowLoading() {
        return showLoading;
    }

    public boolean getShowRefresh() {
        return showRefresh;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as single bytes, 1 or 0, and the constructor reads any non-zero byte as
        // true. A new field must be appended at the same position here and in the constructor, or
        // every later read is shifted.
        dest.writeByte((byte) (this.showBack ? 1 : 0));
        dest.writeByte((byte) (this.showClose ? 1 : 0));
        dest.writeByte((byte) (this.showRefresh ? 1 : 0));
        dest.writeByte((byte) (this.showTitle ? 1 : 0));
        // writeString accepts null, so unset texts come back as null.
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.rightText);
        dest.writeByte((byte) (this.showShare ? 1 : 0));
        dest.writeByte((byte) (this.showMenu ? 1 : 0));
        dest.writeByte((byte) (this.showLoading ? 1 : 0));
        dest.writeByte((byte) (this.fullScreen ? 1 : 0));
        dest.writeInt(this.titleColor);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.textColor);
        dest.writeByte((byte) (this.showDivider ? 1 : 0));
    }

    /**
     * Fields start at false, null and 0 until the setters change them.
     */
    public WebParams() {
    }

    /**
     * Reads in the write order; for example, the fifth value read is the url string, because
     * writeToParcel writes four flag bytes first.
     */
    protected WebParams(Parcel in) {
        this.showBack = in.readByte() != 0;
        this.showClose = in.readByte() != 0;
        this.showRefresh = in.readByte() != 0;
        this.showTitle = in.readByte() != 0;
        this.url = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.rightText = in.readString();
        this.showShare = in.readByte() != 0;
        this.showMenu = in.readByte() != 0;
        this.showLoading = in.readByte() != 0;
        this.fullScreen = in.readByte() != 0;
        this.titleColor = in.readInt();
        this.backgroundColor = in.readInt();
        this.textColor = in.readInt();
        this.showDivider = in.readByte() != 0;
    }

    /**
     * Each setter returns this so calls can chain, for example new
     * WebParams().setUrl(u).setTitle(t).setShowBack(true).
     */
    public WebParams setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public WebParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebParams setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public WebParams setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public WebParams setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
        return this;
    }

    public WebParams setShowClose(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    public WebParams setShowBack(boolean showBack) {
        this.showBack = showBack;
        return this;
    }

    public WebParams setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public WebParams setShowRefresh(boolean showRefresh) {
        this.showRefresh = showRefresh;
        return this;
    }

    /**
     * Expects an ARGB color int, not a resource id, matching the annotation on the field; the text
     * and background color setters work the same way.
     */
    public WebParams setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public WebParams setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * The URL is stored as given; nothing here validates or encodes it.
     */
    public WebParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebParams setShowShare(boolean showShare) {
        this.showShare = showShare;
        return this;
    }

    public WebParams setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    public WebParams setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public WebParams setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
