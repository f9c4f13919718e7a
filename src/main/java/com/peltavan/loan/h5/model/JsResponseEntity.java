/*
 * Builds the reply object for JavaScript from a code, a message and an arbitrary data payload, all
 * fixed in the constructor with no accessors.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

/**
 * 返回给js的结果, 形如 {"code":"0","msg":"success","data":{...}}
 */
public class JsResponseEntity implements Serializable {

    private static final long serialVersionUID = -3893460152712416570L;

    private String code;
    private String msg;
    /**
     * Declared as Object so any payload, or null, can be sent under data.
     */
    private Object data;

    public JsResponseEntity(String code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
