/*
 * Maps the server's envelope (status, msg, error, result) onto the library Resp type, so callers
 * read success, code, message and payload through its methods.
 */
package com.peltavan.loan.base.lib.entity;

import com.elroza.andlib.x.entity.Resp;

/**
 * 基础返回数据
 */
public class BaseResp<T> extends Resp<T> {

    //0 为success
    private String status;
    private String msg;
    private String error;
    private T result;

    @Override
    public boolean isSuccess() {
        // Calling equals on the literal makes a missing status return false instead of throwing.
        return "0".equals(status);
    }

    @Override
    public String getStatusCode() {
        return status;
    }

    @Override
    public String getMessage() {
        return msg;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "BaseResp{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", error='" + error + '\'' +
                ", result=" + result +
                '}';
    }
}
