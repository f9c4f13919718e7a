/*
 * Callback that starts a refresh, with no arguments and no result.
 */
package com.elroza.andlib.x.widgets.refresh.interfaces;

public interface OnRefreshListener
{

    /**
     * 刷新
     */
    void onRefresh();
}
