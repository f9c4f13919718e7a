/*
 * Declares the Retrofit POST endpoints for the user screens, each returning an RxJava Observable
 * of a BaseResp wrapper around the payload. Only submitFeedback and getBrowseList are
 * form-encoded; they send a caller-built map as form fields, and the other three send no body.
 * UserModel creates the implementation and strips the wrapper.
 */
package com.peltavan.loan.user.api;

import com.peltavan.loan.base.lib.entity.BaseResp;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.base.lib.entity.UserInfo;
import com.peltavan.loan.user.entity.OrderBadgeCountEntity;
import com.peltavan.loan.user.entity.ServiceInfoEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi{

    /**
     * 获取顾问信息
     */
    @POST("/api/app/client")
    Observable<BaseResp<ServiceInfoEntity>> getServiceInfo();


    /**
     * 提交反馈信息
     * @param params
     */
    @POST("/api/user/feedback") @FormUrlEncoded
    Observable<BaseResp<Boolean>> submitFeedback(@FieldMap Map<String, String> params);


    /**
     * 获取订单气泡信息
     */
    @POST("/api/my/info")
    Observable<BaseResp<OrderBadgeCountEntity>> getOrderBadgeCount();


    /**
     * 产品浏览记录
     * @param params
     * @return Observable<BaseResp<List<Product>>>
     */
    @FormUrlEncoded
    @POST("/api/browse/userlist")
    Observable<BaseResp<List<Product>>> getBrowseList(@FieldMap Map<String, String> params);


    /**
     * 获取个人用户信息
     *
     * @return Observable<BaseResp<UserInfo>>
     */
    @POST("/api/user/index_native")
    Observable<BaseResp<UserInfo>> getUserInfo();


}
