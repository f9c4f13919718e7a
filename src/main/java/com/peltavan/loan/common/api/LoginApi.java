/*
 * Retrofit endpoints for registration, the image code and the SMS code. Each is a form-encoded
 * POST built from the caller's map, so the map's keys become the form field names. Results arrive
 * wrapped in BaseResp as RxJava Observables carrying a UserInfo, a String or a Boolean.
 */
package com.peltavan.loan.common.api;

import com.peltavan.loan.base.lib.entity.BaseResp;
import com.peltavan.loan.base.lib.entity.UserInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {

    @POST("/api/user/register")
    @FormUrlEncoded
    Observable<BaseResp<UserInfo>> register(@FieldMap Map<String, String> param);

    @POST("/api/message/image_code")
    @FormUrlEncoded
    Observable<BaseResp<String>> getImageCode(@FieldMap Map<String, String> param);

    @POST("/api/message/sms_code")
    @FormUrlEncoded
    Observable<BaseResp<Boolean>> getSmsCode(@FieldMap Map<String, String> param);

}
