package com.ralvavan.utils.crypto;

/**
 * Encrypted document data that can't be read with the document's key.
 */
public class DecryptionException extends RuntimeException {

    public DecryptionException(String message) {
        super(message);
    }
}
