package com.elroza.andlib.x.api.exception;

/**
 * Global hook for transport errors; returns true when it consumed the error.
 */
public interface OkHttpExceptionsHandler {
    boolean handle(Throwable e);
}
