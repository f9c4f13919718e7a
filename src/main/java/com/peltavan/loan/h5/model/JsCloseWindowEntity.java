/*
 * Read-only holder of the source string sent with a close-window call; there is no setter, so the
 * value arrives through deserialization.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

/**
 * js关闭窗口, source为"1"时刷新社区
 */
public class JsCloseWindowEntity implements Serializable {

    private static final long serialVersionUID = 6642791860316021743L;

    private String source;

    public String getSource() {
        return source;
    }
}
