/*
 * Serializable data holder for the home index response that HomeApi returns inside BaseResp:
 * banners, notices, a product list with a PageEntity, and one popular platform entry. It holds no
 * logic beyond getters, setters and toString, and its three nested Serializable classes describe
 * one banner, one notice and the popular platform item. HomePresenter passes the whole object to
 * the view's showHome once it arrives non-null. Every field of HomeEntity stays null until it is
 * set, so readers must allow for null lists and a null popularPlatform.
 */
package com.peltavan.loan.common.entity;

import com.peltavan.loan.base.lib.entity.PageEntity;
import com.peltavan.loan.base.lib.entity.Product;

import java.io.Serializable;
import java.util.List;

public class HomeEntity implements Serializable {

    /**
     * 首页Banner
     */
    private List<Banner> bannerList;

    /**
     * 首页系统公告
     */
    private List<Notice> carouseList;

    /**
     * 首页产品列表
     */
    private List<Product> list;
    private PageEntity pageEntity;

    /**
     * 人气平台
     */
    private PopularItem popularPlatform;

    /**
     * Java serialization checks this value when reading, so changing it makes previously
     * serialized HomeEntity instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -3568105970357975648L;

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public List<Product> getList() {
        return list;
    }

    /**
     * Reads the carouseList field: the notice list is read as getNoticeList but written through
     * setCarouseList, so anything pairing getters and setters by name sees two separate
     * properties.
     */
    public List<Notice> getNoticeList() {
        return carouseList;
    }

    public PageEntity getPageEntity() {
        return pageEntity;
    }

    public PopularItem getPopularPlatform() {
        return popularPlatform;
    }

    public void setBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public void setCarouseList(List<Notice> carouseList) {
        this.carouseList = carouseList;
    }

    public void setList(List<Product> list) {
        this.list = list;
    }

    public void setPageEntity(PageEntity pageEntity) {
        this.pageEntity = pageEntity;
    }

    public void setPopularPlatform(PopularItem popularPlatform) {
        this.popularPlatform = popularPlatform;
    }

    /**
     * Concatenates every field, printing the lists through their own toString and null fields as
     * the text null.
     */
    @Override
    public String toString() {
        return "HomeEntity{" +
                "bannerList=" + bannerList +
                ", carouseList=" + carouseList +
                ", list=" + list +
                ", pageEntity=" + pageEntity +
                ", popularPlatform=" + popularPlatform +
                '}';
    }

    /**
     * Single popular platform entry; every field is a String except applyStatus, an int that reads
     * 0 when never set.
     */
    public static class PopularItem implements Serializable {
        private String amountSpan;
        private String applyContent;
        private int applyStatus;
        private String platformDesc;
        private String platformName;
        private String platformNo;
        private String popularTitle;
        public String getAmountSpan() {
            return amountSpan;
        }

        public String getApplyContent() {
            return applyContent;
        }

        public int getApplyStatus() {
            return applyStatus;
        }

        public String getPlatformDesc() {
            return platformDesc;
        }

        public String getPlatformName() {
            return platformName;
        }

        public String getPlatformNo() {
            return platformNo;
        }

        public String getPopularTitle() {
            return popularTitle;
        }

        public void setAmountSpan(String amountSpan) {
            this.amountSpan = amountSpan;
        }

        public void setApplyContent(String applyContent) {
            this.applyContent = applyContent;
        }

        public void setApplyStatus(int applyStatus) {
            this.applyStatus = applyStatus;
        }

        public void setPlatformDesc(String platformDesc) {
            this.platformDesc = platformDesc;
        }

        public void setPlatformName(String platformName) {
            this.platformName = platformName;
        }

        public void setPlatformNo(String platformNo) {
            this.platformNo = platformNo;
        }

        public void setPopularTitle(String popularTitle) {
            this.popularTitle = popularTitle;
        }

        /**
         * Prints the fields in a different order than they are declared, starting with
         * popularTitle and ending with applyStatus, which is unquoted because it is an int.
         */
        @Override
        public String toString() {
            return "PopularItem{" +
                    "popularTitle='" + popularTitle + '\'' +
                    ", platformName='" + platformName + '\'' +
                    ", platformDesc='" + platformDesc + '\'' +
                    ", amountSpan='" + amountSpan + '\'' +
                    ", applyContent='" + applyContent + '\'' +
                    ", platformNo='" + platformNo + '\'' +
                    ", applyStatus=" + applyStatus +
                    '}';
        }
    }

    /**
     * One entry of the notice list: a content text and a status, both kept as Strings.
     */
    public static class Notice implements Serializable {
        private String content;
        private String status;

        public String getContent() {
            return content;
        }

        public String getStatus() {
            return status;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "Notice{" +
                    "content='" + content + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    /**
     * One banner: image URL, target url, bannerId, orderNo, type and relationType, all kept as
     * Strings exactly as received; nothing here parses or checks them.
     */
    public static class Banner implements Serializable {
        private String imgUrl;
        private String orderNo;
        private String url;
        private String bannerId;
        private String type;
        private String relationType;
        public String getBannerId() {
            return bannerId;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getRelationType() {
            return relationType;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setBannerId(String bannerId) {
            this.bannerId = bannerId;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setRelationType(String relationType) {
            this.relationType = relationType;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Prints in declaration order, with null fields shown as the text null inside the quotes,
         * e.g. imgUrl='null'.
         */
        @Override
        public String toString() {
            return "Banner{" +
                    "imgUrl='" + imgUrl + '\'' +
                    ", orderNo='" + orderNo + '\'' +
                    ", url='" + url + '\'' +
                    ", bannerId='" + bannerId + '\'' +
                    ", type='" + type + '\'' +
                    ", relationType='" + relationType + '\'' +
                    '}';
        }
    }
}
