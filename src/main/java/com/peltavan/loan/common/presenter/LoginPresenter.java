/*
 * Drives the login screen: sendSmsCode and login show loading, subscribe to the matching
 * LoginModel call, register the subscription with addDisposable, then report to
 * LoginContract.View. SMS errors are split by server code so the view can ask for or reject an
 * image code. login saves the returned UserInfo through UserManager before notifying the view, and
 * every view call is guarded by isViewAttached.
 */
package com.peltavan.loan.common.presenter;

import android.text.TextUtils;

import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.mvp.presenter.BasePresenter;
import com.peltavan.loan.base.lib.entity.UserInfo;
import com.peltavan.loan.base.lib.manager.UserManager;
import com.peltavan.loan.common.contract.LoginContract;
import com.peltavan.loan.common.model.LoginModel;

import io.reactivex.functions.Consumer;

public class LoginPresenter extends BasePresenter<LoginContract.View, LoginModel> implements LoginContract.Presenter {

    @Override
    public void requestImageCode(String cellphone) {

    }

    @Override
    public void sendSmsCode(String cellphone, String type, String imgCode) {
        // The loading indicator is shown before the request starts, and only when a view is
        // attached.
        if (isViewAttached()) {
            getView().showLoading();
        }
        addDisposable(getModel().sendSmsCode(cellphone, type, imgCode).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                if (isViewAttached()) {
                    getView().onSmsSent();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Error routing, e.g. an ApiException with code 10113 calls showImageCodeRequired,
                // so a later sendSmsCode with a non-empty imgCode makes LoginModel add that code
                // to the form; 10112 goes to showImageCodeError and any other code to showError.
                if (isViewAttached()) {
                    if (throwable instanceof ApiException) {
                        ApiException exception = (ApiException) throwable;
                        // 10113: an image code is required, 10112: the image code was rejected
                        if (TextUtils.equals("10113", exception.getCode())) {
                            if (isViewAttached()) {
                                getView().showImageCodeRequired();
                            }
                        } else if (TextUtils.equals("10112", exception.getCode())) {
                            getView().showImageCodeError(exception.getCode(), exception.getMsg());
                        } else {
                            getView().showError(exception.getCode(), exception.getMsg());
                        }
                    } else {
                        // Failures that are not ApiException are reported through
                        // showImageCodeError with the fixed code -100 and the throwable's message.
                        getView().showImageCodeError("-100", throwable.getMessage());
                    }
                }
            }
        }));
    }

    @Override
    public void login(String cellphone, String code) {
        if (isViewAttached()) {
            getView().showLoading();
        }
        addDisposable(getModel().login(cellphone, code).subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) throws Exception {
                // Saved before the attachment check, so the user info is stored even if the view
                // has detached by the time the response arrives.
                UserManager.saveUserInfo(userInfo);
                if (isViewAttached()) {
                    getView().onLoginSuccess();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An ApiException keeps its server code and message; anything else is reported
                // with code -100 and the throwable's own message, which may be null.
                if (throwable instanceof ApiException) {
                    if (isViewAttached()) {
                        getView().showError(((ApiException) throwable).getCode(), ((ApiException) throwable).getMsg());
                    }
                } else {
                    if (isViewAttached()) {
                        getView().showError("-100", throwable.getMessage());
                    }
                }

            }
        }));
    }
}
