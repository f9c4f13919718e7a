/*
 * Callback reporting a refresh status transition with the layout, the previous status and the new
 * status; IHeaderFooter extends it.
 */
package com.elroza.andlib.x.widgets.refresh.interfaces;

import com.elroza.andlib.x.widgets.refresh.RefreshLayout;
import com.elroza.andlib.x.widgets.refresh.RefreshStatus;

/**
 * 状态改变监听
 */
public interface RefreshStatusChangeListener
{
    void onStatusChanged(RefreshLayout layout, RefreshStatus oldStatus, RefreshStatus newStatus);
}
