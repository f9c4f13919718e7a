/*
 * Serializable event that holds a target tab index and an optional untyped payload, both mutable
 * through setters.
 */
package com.peltavan.loan.base.lib.entity.event;

import java.io.Serializable;

public class SwitchMainTabEvent implements Serializable {


    private static final long serialVersionUID = 5826999307557674219L;
    private int tab;

    /**
     * The no-arg form leaves tab at 0 and extra null until the setters run.
     */
    public SwitchMainTabEvent() {
    }

    public Object getExtra() {
        return extra;
    }

    public int getTab() {
        return tab;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * Serializing the event also serializes this object, so it must be Serializable or null.
     */
    private Object extra;

    public SwitchMainTabEvent(int tab, Object extra){
        this.tab = tab;
        this.extra = extra;
    }
}
