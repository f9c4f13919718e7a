/*
 * Turns the UserApi endpoints into ready-to-subscribe streams for the user screens. Each method
 * passes the matching request through the base class's handleResponse and then applySchedulers.
 * That changes Observable<BaseResp<T>> into Observable<T> for its caller.
 */
package com.peltavan.loan.user.model;

import com.elroza.andlib.x.mvp.model.BaseModel;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.base.lib.entity.UserInfo;
import com.peltavan.loan.user.api.UserApi;
import com.peltavan.loan.user.entity.OrderBadgeCountEntity;
import com.peltavan.loan.user.entity.ServiceInfoEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class UserModel extends BaseModel {

    /**
     * Set only in init; every method dereferences it, so init must have run before any request is
     * made.
     */
    private UserApi userApi;

    @Override
    public void init() {
        userApi = this.createService(UserApi.class);
    }

    /**
     * params is passed through untouched; LoanBrowserRecordsActivity fills it with pageNum and
     * pageSize.
     */
    public Observable<List<Product>> getBrowseList(Map<String, String> params) {
        return userApi.getBrowseList(params).compose(handleResponse()).compose(applySchedulers());
    }

    public Observable<Boolean> submitFeedback(Map<String, String> params) {
        return userApi.submitFeedback(params).compose(handleResponse()).compose(applySchedulers());
    }

    public Observable<OrderBadgeCountEntity> getOrderBadgeCount() {
        return userApi.getOrderBadgeCount().compose(handleResponse()).compose(applySchedulers());
    }

    public Observable<ServiceInfoEntity> getServiceInfo() {
        return userApi.getServiceInfo().compose(handleResponse()).compose(applySchedulers());
    }

    public Observable<UserInfo> getUserInfo() {
        return userApi.getUserInfo().compose(handleResponse()).compose(applySchedulers());
    }
}
