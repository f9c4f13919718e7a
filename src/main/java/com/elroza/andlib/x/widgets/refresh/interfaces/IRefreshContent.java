/*
 * Contract for the content view of a RefreshLayout. The layout attaches it together with its
 * header and footer, forwards touch events and spinner offsets to it, and toggles refresh, load
 * and over-scroll. It also hands it a scroll boundary decider and asks it for an animator update
 * listener that scrolls from a given start offset. It exposes both a view and a target content
 * view.
 */
package com.elroza.andlib.x.widgets.refresh.interfaces;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.elroza.andlib.x.widgets.refresh.RefreshLayout;

public interface IRefreshContent
{
    void moveSpinner(float offset);

    void handleTouchEvent(MotionEvent event);
    /**
     * 当 视图 关联上 了 Layout 及其头部底部的回调
     */
    void onAttached(@NonNull RefreshLayout layout, IHeaderFooter headerView, IHeaderFooter footerView);

    /**
     * 设置滚动边界判定
     */
    void setScrollBoundaryDecider(IScrollBoundaryDecider boundary);

    /**
     * 设置下拉刷新启用监听
     */
    void setEnableRefreshing(boolean enableRefreshing);

    /**
     * 设置上拉加载启用监听
     */
    void setEnableLoading(boolean enableLoading);

    /**
     * 是否上拉加载启用
     */
    boolean isEnableLoading();

    /**
     * 是否下拉刷新启用
     */
    boolean isEnableRefreshing();

    /**
     * 设置 超出滑动是否启用
     */
    void setEnableOverScroll(boolean enableOverScroll);

    /**
     * 获取内容View
     */
    @NonNull
    View getTargetView();

    /**
     * 获取视图
     */
    @NonNull
    View getView();

    /**
     * 从一个偏移处，滚动到另一个偏移处
     */
    ValueAnimator.AnimatorUpdateListener createScrollAnimator(int start);
}
