/*
 * Callback for loading more, with no arguments and no result.
 */
package com.elroza.andlib.x.widgets.refresh.interfaces;

public interface OnLoadListener
{

    /**
     * 加载更多
     */
    void onLoad();
}
