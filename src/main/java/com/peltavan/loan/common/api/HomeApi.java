/*
 * Retrofit endpoint for the home index: one bodiless POST whose HomeEntity result arrives wrapped
 * in BaseResp as an RxJava Observable.
 */
package com.peltavan.loan.common.api;

import com.peltavan.loan.base.lib.entity.BaseResp;
import com.peltavan.loan.common.entity.HomeEntity;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface HomeApi {

    @POST("/api/platform/index/new")
    Observable<BaseResp<HomeEntity>> getHomeIndex();

}
