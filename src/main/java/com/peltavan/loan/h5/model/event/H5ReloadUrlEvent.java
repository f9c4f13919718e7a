package com.peltavan.loan.h5.model.event;

/**
 * <p>页面重新加载的事件<p/>
 *
 */
public class H5ReloadUrlEvent {
}
