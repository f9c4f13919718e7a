package com.elroza.andlib.x.api.exception;

/**
 * Global hook for server errors; returns true when it consumed the error.
 */
public interface ApiExceptionsHandler {
    boolean handle(ApiException e);
}
