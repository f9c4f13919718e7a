/*
 * Checks for an app upgrade. init must run first to create the API service. checkUpgrade then
 * passes the query map to that service and applies BaseModel's response handling and scheduler
 * transformers.
 */
package com.peltavan.loan.base.lib.model;

import com.elroza.andlib.x.mvp.model.BaseModel;
import com.peltavan.loan.base.lib.api.AppUpgradeApi;
import com.peltavan.loan.base.lib.entity.AppUpgradeInfoEntity;

import io.reactivex.Observable;

import java.util.Map;

public class AppUpgradeModel extends BaseModel {

    private AppUpgradeApi api;


    @Override
    public void init() {
        api = createService(AppUpgradeApi.class);
    }

    public Observable<AppUpgradeInfoEntity> checkUpgrade(Map<String, String> maps) {
        return api.checkAppUpgrade(maps)
                .compose(handleResponse())
                .compose(applySchedulers());
    }

}
