package com.ralvavan.utils.web.stream.exception;

/**
 * Thrown when a service is used before its initialisation.
 */
public class NotInitializedException extends RuntimeException {

    public NotInitializedException(String message) {
        super(message);
    }
}
