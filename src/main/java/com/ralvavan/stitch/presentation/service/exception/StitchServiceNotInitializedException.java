package com.ralvavan.stitch.presentation.service.exception;

/**
 * Thrown when the stitch coordinator is built before a StitchService is registered.
 */
public class StitchServiceNotInitializedException extends RuntimeException {
    public StitchServiceNotInitializedException() {
        super("No StitchService is registered with the ServiceLocator");
    }
}
