/*
 * Retrofit declaration that posts a map of form fields to the user-operation path and emits a
 * BaseResp whose result is a Boolean.
 */
package com.peltavan.loan.base.lib.api;

import com.peltavan.loan.base.lib.entity.BaseResp;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UploadTaskApi {

    /**
     * 上传用户行为信息
     */
    @FormUrlEncoded
    @POST("/api/browse/user_operate")
    Observable<BaseResp<Boolean>> reportUserOperate(@FieldMap Map<String, String> params);
}
