/*
 * Pairs a contact's name and phone for return to JavaScript; both fields are set once in the
 * constructor and have neither getters nor setters.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

/**
 * 返回给js的联系人: 姓名和手机号
 */
public class JsContactEntity implements Serializable {

    private static final long serialVersionUID = -1295327046416474385L;

    private String name;
    private String phone;

    public JsContactEntity(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
