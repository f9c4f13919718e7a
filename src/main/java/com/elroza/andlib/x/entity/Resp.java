/*
 * Abstract serializable server response: subclasses supply the success flag, the payload, a status
 * code and a message.
 */
package com.elroza.andlib.x.entity;

import java.io.Serializable;

/**
 * 服务器接口返回的原始数据
 */
public abstract class Resp<T> implements Serializable {
    public abstract boolean isSuccess();

    public abstract T getResult();

    public abstract String getStatusCode();

    public abstract String getMessage();
}
