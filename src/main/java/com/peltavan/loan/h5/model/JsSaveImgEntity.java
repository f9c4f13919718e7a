/*
 * Holds the image URL JavaScript asks to save; url has no setter and is read through getUrl.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

/**
 * js保存图片
 */
public class JsSaveImgEntity implements Serializable {

    private static final long serialVersionUID = -5420366913520747811L;

    private String url;

    public String getUrl() {
        return url;
    }
}
