package com.elroza.andlib.x.mvp.presenter;

import com.elroza.andlib.x.mvp.view.IView;

/**
 * 基础 -> IPresenter 接口
 *
 */

public interface IPresenter<V extends IView> {

    /**
     *
     *
     * @param view 可自定义view,已实现View接口.
     */
    void setView(V view);

    /**
     * detach　view
     */
    void detachView();

    /**
     * 获取contract中定义的view对象
     *
     * @return
     */
    V getView();
}
