/*
 * Mutable serializable bean carrying a payUrl and a type string; both stay null until set, and
 * toString wraps them in quotes, so a null prints as 'null'.
 */
package com.peltavan.loan.h5.model;

import java.io.Serializable;

public class JsPayEntity implements Serializable {
    private static final long serialVersionUID = -2196049892259654006L;

    private String payUrl;
    private String type;

    public String getPayUrl() {
        return payUrl;
    }

    public String getType() {
        return type;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "JsPayEntity{" +
                "payUrl='" + payUrl + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
