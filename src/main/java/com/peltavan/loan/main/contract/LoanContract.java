package com.peltavan.loan.main.contract;

import com.elroza.andlib.x.mvp.presenter.IPresenter;
import com.elroza.andlib.x.mvp.view.IView;
import com.peltavan.loan.main.entity.LoanHomeEntity;
import com.peltavan.loan.main.entity.LoanHomeNoticeEntity;
import com.peltavan.loan.main.entity.ProductApkDetailEntity;
import com.peltavan.loan.main.entity.ProductDetailsInfoEntity;
import com.peltavan.loan.main.entity.ProductDispatchEntity;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 借款-产品业务相关协约
 */

public interface LoanContract {

    /**
     * 借款-产品相关P
     */
    interface Presenter extends IPresenter<View> {

        /**
         * 请求平台列表
         */
        void requestPlatformList(Map<String, String> params);

        /**
         * 加载首页相关数据
         */
        void requestHomeData();
    }

    /**
     * 借款-产品相关V
     */
    interface View extends IView {
        /**
         * 显示加载框
         */
        void showLoading();

        /**
         * 展现首页
         */
        void showHome(LoanHomeEntity data);

        /**
         * 显示通知
         */
        void showNotice(LoanHomeNoticeEntity data);

        /**
         * 显示错误信息
         */
        void showError(String eCode, String eMsg);

        /**
         * 隐藏加载框
         */
        void hideLoading();

        /**
         * 显示空
         */
        void showEmpty();
    }

    /**
     * 借款-产品业务相关Model
     */
    interface Model {

        /**
         * 加载首页平台列表
         */
        Observable<LoanHomeEntity> loadPlatformList(Map<String, String> params);

        /**
         * 加载分发
         */
        Observable<ProductDispatchEntity> loadDispatch(Map<String, String> params);

        /**
         * 加载产品详情
         */
        Observable<ProductDetailsInfoEntity> loadProductDetail(Map<String, String> params);

        /**
         * 首页公告数据加载
         */
        Observable<LoanHomeNoticeEntity> loadAnnouncement();

        /**
         * 加载平台apk详情
         */
        Observable<ProductApkDetailEntity> loadPlatformApkDetail(Map<String, String> params);
    }
}
