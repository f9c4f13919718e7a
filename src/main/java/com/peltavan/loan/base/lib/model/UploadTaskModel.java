/*
 * Sends a user-operation report. init must run first to create the API service. upload then passes
 * the map to that service and applies BaseModel's response handling and scheduler transformers.
 */
package com.peltavan.loan.base.lib.model;

import com.elroza.andlib.x.mvp.model.BaseModel;
import com.peltavan.loan.base.lib.api.UploadTaskApi;

import io.reactivex.Observable;

import java.util.Map;

public class UploadTaskModel extends BaseModel {


    private UploadTaskApi api;


    @Override
    public void init() {
        api=createService(UploadTaskApi.class);
    }

    public Observable<Boolean> upload(Map<String,String> maps){

        return api.reportUserOperate(maps)
                .compose(handleResponse())
                .compose(applySchedulers());
    }
}
