package com.ralvavan.stitch.domain.model.info.exception;

/**
 * Thrown when a stitch is built without its key.
 */
public class InvalidStitchKeyException extends RuntimeException {
    public InvalidStitchKeyException(String message) {
        super(message);
    }
}
