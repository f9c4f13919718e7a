/*
 * MVP contract for the home screen: the Model yields HomeEntity through fetchHome, the Presenter's
 * loadHome starts it, and the View gets showHome, loading toggles or showError with a code and a
 * message.
 */
package com.peltavan.loan.common.contract;

import com.elroza.andlib.x.mvp.presenter.IPresenter;
import com.elroza.andlib.x.mvp.view.IView;
import com.peltavan.loan.common.entity.HomeEntity;

import io.reactivex.Observable;

public interface HomeContract {

    interface Model {
        Observable<HomeEntity> fetchHome();
    }

    interface View extends IView {

        void showHome(HomeEntity home);

        void showLoading();

        void hideLoading();

        void showError(String code, String error);
    }

    interface Presenter extends IPresenter<View> {
        void loadHome();
    }

}
