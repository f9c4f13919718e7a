package com.elroza.andlib.x.api.exception;

/**
 * No network connection is available.
 */
public class NonetworkException extends Exception {
}
