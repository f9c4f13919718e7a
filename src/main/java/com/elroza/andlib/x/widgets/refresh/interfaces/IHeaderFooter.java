package com.elroza.andlib.x.widgets.refresh.interfaces;

import android.view.View;

import androidx.annotation.NonNull;

import com.elroza.andlib.x.widgets.refresh.RefreshLayout;

/**
 * Header or footer view driven by RefreshLayout. It also gets every status change through
 * RefreshStatusChangeListener.
 */
public interface IHeaderFooter extends RefreshStatusChangeListener
{
    /**
     * Bit flags 1<<8 = 256 and 1<<9 = 512. They use distinct bits so both can be combined with |.
     */
    int FLAG_FIXED = 1<<8;
    int FLAG_CONTENT_FOLLOW = 1 << 9;

    /**
     * 初始化完成
     */
    void onInitialized(@NonNull RefreshLayout layout, int height, int extendHeight);

    /**
     * 刷新完成
     */
    int onFinish(@NonNull RefreshLayout layout, boolean willRefresh);


    /**
     * 开始动画
     * @param isDragging 是否是正在拖动回弹
     */
    void onStartAnimator(@NonNull RefreshLayout layout, boolean isDragging);


    /**
     * 释放
     * @param height       释放时的高度
     * @param extendHeight 释放时的最大下拉高度
     */
    void onReleased(@NonNull RefreshLayout layout, int height, int extendHeight, int offset);


    /**
     * 移动
     * @param percent      下拉百分比
     * @param offset       下拉偏移量
     * @param height       头部高度
     * @param extendHeight 最大拉伸高度
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight);

    /**
     * 拉动结束
     */
    void onPullFinished(@NonNull RefreshLayout layout, int height, int extendHeight);

    @NonNull
    View getView();
}
