/*
 * Loads the home data for HomeContract.View: loadHome subscribes to the model's fetchHome stream
 * and hands the subscription to addDisposable. A non-null HomeEntity goes to showHome, a null one
 * becomes showError with code -100, and API failures pass their code and message to showError.
 * Each callback first checks isViewAttached, so results arriving after the view detaches are
 * dropped.
 */
package com.peltavan.loan.common.presenter;

import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.api.rx.ApiExceptionConsumer;
import com.elroza.andlib.x.mvp.presenter.BasePresenter;
import com.peltavan.loan.common.contract.HomeContract;
import com.peltavan.loan.common.entity.HomeEntity;
import com.peltavan.loan.common.model.HomeModel;

import io.reactivex.functions.Consumer;

public class HomePresenter extends BasePresenter<HomeContract.View, HomeModel> implements HomeContract.Presenter {

    @Override
    public void loadHome() {
        addDisposable(getModel().fetchHome().subscribe(new Consumer<HomeEntity>() {
            @Override
            public void accept(HomeEntity homeEntity) throws Exception {
                if (isViewAttached()) {
                    if (null != homeEntity) {
                        getView().showHome(homeEntity);
                    } else {
                        getView().showError("-100", "Response is null");
                    }
                }
            }
        }, new ApiExceptionConsumer() {
            // ApiExceptionConsumer delivers failures here as an ApiException, whose code and msg
            // are passed on unchanged.
            @Override
            public void onApiException(ApiException exception) {
                if (isViewAttached()) {
                    getView().showError(exception.getCode(), exception.getMsg());
                }
            }
        }));
    }

}
