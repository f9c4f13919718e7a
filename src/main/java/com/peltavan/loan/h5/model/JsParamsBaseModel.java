/*
 * Generic holder of one payload of type T, read through getParam; param has no setter, so it is
 * filled reflectively or stays null.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

/**
 * js传入的参数, 形如 {"param":{...}}
 */
public class JsParamsBaseModel<T> implements Serializable {

    private static final long serialVersionUID = 4061520336942581337L;

    private T param;

    public T getParam() {
        return param;
    }
}
