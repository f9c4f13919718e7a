/*
 * MVP contract for the phone login flow: the Model supplies the image code, SMS sending and login
 * streams, and the Presenter exposes matching actions. The View receives loading state, general or
 * image-code errors as a code and a message, and callbacks for image code required, SMS sent and
 * login success.
 */
package com.peltavan.loan.common.contract;

import com.elroza.andlib.x.mvp.presenter.IPresenter;
import com.elroza.andlib.x.mvp.view.IView;
import com.peltavan.loan.base.lib.entity.UserInfo;

import io.reactivex.Observable;

public interface LoginContract {

    interface Model {
        Observable<String> fetchImageCode(String cellphone);
        Observable<Boolean> sendSmsCode(String cellphone, String type, String imgCode);
        Observable<UserInfo> login(String cellphone, String code);
    }

    interface View extends IView {
        void showLoading();

        void hideLoading();

        void showError(String code, String error);

        void showImageCodeError(String code, String error);

        void showImageCodeRequired();

        void onLoginSuccess();

        void onSmsSent();

    }

    interface Presenter extends IPresenter<View> {
        void requestImageCode(String cellphone);
        void sendSmsCode(String cellphone, String type, String imgCode);
        void login(String cellphone, String code);
    }

}
