package com.elroza.andlib.x.api.exception;

/**
 * Shows the user a text about a network error.
 */
public interface ExceptionsToastListener {
    void onToast(String msg);
}
