/*
 * Presenter for the loan home list: it asks LoanModel for a product page and for the announcement,
 * and hands each result or failure to the attached view. Both subscriptions are registered with
 * addDisposable, and every callback first checks that a view is still attached, so a response
 * arriving after detach is dropped.
 */
package com.peltavan.loan.main.presenter;

import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.api.rx.ApiExceptionConsumer;
import com.elroza.andlib.x.mvp.presenter.BasePresenter;
import com.peltavan.loan.main.contract.LoanContract;
import com.peltavan.loan.main.entity.LoanHomeEntity;
import com.peltavan.loan.main.entity.LoanHomeNoticeEntity;
import com.peltavan.loan.main.model.LoanModel;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class LoanPresenter extends BasePresenter<LoanContract.View, LoanModel> implements LoanContract.Presenter {
    @Override
    public void requestPlatformList(Map<String, String> params) {
        addDisposable(getModel().loadPlatformList(params).subscribe(new Consumer<LoanHomeEntity>() {
            @Override
            public void accept(LoanHomeEntity loanHomeEntity) throws Exception {
                if (isViewAttached()) {
                    getView().showHome(loanHomeEntity);
                }
            }
        }, new ApiExceptionConsumer() {
            @Override
            public void onApiException(ApiException ex) {
                if (isViewAttached()) {
                    getView().showError(ex.getCode(), ex.getMsg());
                }
            }
        }));
    }

    @Override
    public void requestHomeData() {
        addDisposable(getModel().loadAnnouncement().subscribe(new Consumer<LoanHomeNoticeEntity>() {
            @Override
            public void accept(LoanHomeNoticeEntity entity) throws Exception {
                if (isViewAttached()) {
                    getView().showNotice(entity);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (isViewAttached()) {
                    getView().showEmpty();
                }
            }
        }));
    }
}
