/*
 * Carries an HTTP status code in an unchecked exception, which callers read back through
 * getStatus.
 */
package com.ralvavan.framework.utils.net.exceptions;

/**
 * Exception relative to HTTP status
 */
public class HttpException extends RuntimeException {

    private int _status;

    public HttpException(int status) {
        _status = status;
    }

    public int getStatus() {
        return _status;
    }

}
