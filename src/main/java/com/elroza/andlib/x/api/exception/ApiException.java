package com.elroza.andlib.x.api.exception;

/**
 * A failed server reply (or a client-side error given a code): the envelope's status code and message.
 */
public class ApiException extends Exception {
    private final String code;
    private final String msg;

    public ApiException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
