package com.ralvavan.utils.web.stream.exception;

/**
 * Thrown when a helper is used before its initialisation has run.
 */
public class NotInitializedException extends RuntimeException {

    public NotInitializedException(String message) {
        super(message);
    }
}
