package com.peltavan.loan.main.api;

import com.peltavan.loan.base.lib.entity.BaseResp;
import com.peltavan.loan.main.entity.LoanHomeEntity;
import com.peltavan.loan.main.entity.LoanHomeNoticeEntity;
import com.peltavan.loan.main.entity.ProductApkDetailEntity;
import com.peltavan.loan.main.entity.ProductDetailsInfoEntity;
import com.peltavan.loan.main.entity.ProductDispatchEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 借款相关api接口
 */

public interface LoanApi {

    /**
     * 获取应用配置公告
     */
    @POST("/api/app/announcement")
    Observable<BaseResp<LoanHomeNoticeEntity>> fetchAnnouncement();

    /**
     * 获取平台列表
     */
    @FormUrlEncoded
    @POST("/api/platform/list")
    Observable<BaseResp<LoanHomeEntity>> fetchPlatformList(@FieldMap Map<String, String> params);

    /**
     * 获取分发数据
     */
    @FormUrlEncoded
    @POST("/api/dispatcher")
    Observable<BaseResp<ProductDispatchEntity>> fetchDispatch(@FieldMap Map<String, String> params);

    /**
     * 获取产品详情
     */
    @FormUrlEncoded
    @POST("/api/product/detail")
    Observable<BaseResp<ProductDetailsInfoEntity>> fetchProductDetail(@FieldMap Map<String, String> params);

    /**
     * 获取平台apk详情
     */
    @FormUrlEncoded
    @POST("/api/platform/apk/detail")
    Observable<BaseResp<ProductApkDetailEntity>> fetchPlatformApkDetail(@FieldMap Map<String, String> params);
}
