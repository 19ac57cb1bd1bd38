package com.ralvavan.utils.web.stream.exception;

/**
 * <p>
 * same as the {@link java.util.zip.ZipException} </p>
 * 
 */
public class ZipException extends java.util.zip.ZipException {

    int _code;
    Exception _exception;

    /**
     * Constructs a new {@code ZipException} with the current stack trace and the specified detail message.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     */
    public ZipException(String detailMessage) {
        super(detailMessage);
    }

    public ZipException(Exception e) {
        _exception = e;
    }

    public ZipException(String string, int code) {
        super(string);
        _code = code;
    }

    public int getCode() {
        return _code;
    }

    public Exception getInternalException() {
        return _exception;
    }
}
