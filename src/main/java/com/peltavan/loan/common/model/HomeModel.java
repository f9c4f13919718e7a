/*
 * Home data source: init creates the HomeApi service through createService, and fetchHome composes
 * the raw BaseResp stream with handleResponse and applySchedulers so callers receive plain
 * HomeEntity values.
 */
package com.peltavan.loan.common.model;

import com.elroza.andlib.x.mvp.model.BaseModel;
import com.peltavan.loan.common.api.HomeApi;
import com.peltavan.loan.common.contract.HomeContract;
import com.peltavan.loan.common.entity.HomeEntity;

import io.reactivex.Observable;

public class HomeModel extends BaseModel implements HomeContract.Model {

    /**
     * Null until init runs, so fetchHome depends on init having been called first.
     */
    private HomeApi homeApi;

    @Override
    public Observable<HomeEntity> fetchHome() {
        return homeApi.getHomeIndex()
                .compose(handleResponse())
                .compose(applySchedulers());
    }

    @Override
    public void init() {
        homeApi = createService(HomeApi.class);
    }

}
