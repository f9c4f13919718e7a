/*
 * Holds one URL passed in from JavaScript; with no setter or constructor argument, url stays null
 * unless filled reflectively.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

/**
 * js用浏览器打开链接
 */
public class JsBrowserParamsEntity implements Serializable {

    private static final long serialVersionUID = 1733020871585318650L;

    private String url;

    public String getUrl() {
        return url;
    }
}
