package com.ralvavan.dp.connection.exception;

/**
 * Thrown when no portal certificate can be read; unchecked, as ServerApi's background load lets it
 * through.
 */
public class CertificateNotFoundException extends RuntimeException {
    public CertificateNotFoundException(String message) {
        super(message);
    }
}
