/*
 * Wraps one token string in a serializable object for the JavaScript side; it is set only through
 * the constructor and has no getter.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

/**
 * 返回给js的用户token
 */
public class JsAppTokenEntity implements Serializable {

    private static final long serialVersionUID = 2745318735810231126L;

    private String token;

    public JsAppTokenEntity(String token) {
        this.token = token;
    }
}
