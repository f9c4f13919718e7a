/*
 * Retrofit declaration that sends the given map as form fields in a POST to the upgrade path and
 * emits the parsed BaseResp carrying an AppUpgradeInfoEntity.
 */
package com.peltavan.loan.base.lib.api;

import com.peltavan.loan.base.lib.entity.AppUpgradeInfoEntity;
import com.peltavan.loan.base.lib.entity.BaseResp;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AppUpgradeApi {
    @FormUrlEncoded
    @POST("/api/app/update")
    Observable<BaseResp<AppUpgradeInfoEntity>> checkAppUpgrade(@FieldMap Map<String, String> params);
}
