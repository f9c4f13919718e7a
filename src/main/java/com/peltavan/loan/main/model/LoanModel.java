/*
 * Wraps the loan HTTP service as the model for the loan screens. Each method takes a request
 * observable from LoanApi and returns it through the same two base-class transformers, so
 * presenters and activities subscribe to finished entities. init creates the service and has to
 * run before any load call.
 */
package com.peltavan.loan.main.model;

import com.elroza.andlib.x.mvp.model.BaseModel;
import com.peltavan.loan.main.api.LoanApi;
import com.peltavan.loan.main.contract.LoanContract;
import com.peltavan.loan.main.entity.LoanHomeEntity;
import com.peltavan.loan.main.entity.LoanHomeNoticeEntity;
import com.peltavan.loan.main.entity.ProductApkDetailEntity;
import com.peltavan.loan.main.entity.ProductDetailsInfoEntity;
import com.peltavan.loan.main.entity.ProductDispatchEntity;

import io.reactivex.Observable;

import java.util.Map;

public class LoanModel extends BaseModel implements LoanContract.Model {

    private LoanApi api;

    @Override
    public void init() {
        // api stays null until this runs, and every load method below dereferences it.
        api = createService(LoanApi.class);
    }

    @Override
    public Observable<LoanHomeEntity> loadPlatformList(Map<String, String> params) {
        // handleResponse is composed before applySchedulers here and in each method below; params
        // go unchanged to the service call.
        return api.fetchPlatformList(params).compose(this.<LoanHomeEntity>handleResponse())
                .compose(this.<LoanHomeEntity>applySchedulers());
    }

    @Override
    public Observable<ProductDetailsInfoEntity> loadProductDetail(Map<String, String> params) {
        return api.fetchProductDetail(params).compose(this.<ProductDetailsInfoEntity>handleResponse())
                .compose(this.<ProductDetailsInfoEntity>applySchedulers());
    }

    @Override
    public Observable<LoanHomeNoticeEntity> loadAnnouncement() {
        return api.fetchAnnouncement().compose(this.<LoanHomeNoticeEntity>handleResponse()).compose(this.<LoanHomeNoticeEntity>applySchedulers());
    }

    @Override
    public Observable<ProductDispatchEntity> loadDispatch(Map<String, String> params) {
        return api.fetchDispatch(params).compose(this.<ProductDispatchEntity>handleResponse()).compose(this.<ProductDispatchEntity>applySchedulers());
    }

    @Override
    public Observable<ProductApkDetailEntity> loadPlatformApkDetail(Map<String, String> params) {
        return api.fetchPlatformApkDetail(params).compose(this.<ProductApkDetailEntity>handleResponse()).compose(this.<ProductApkDetailEntity>applySchedulers());
    }
}
