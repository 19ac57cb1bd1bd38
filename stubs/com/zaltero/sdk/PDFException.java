// Stand-in for the newer PDF SDK (com.zaltero.sdk), which is neither in the project nor served: its
// error type, carrying the SDK's error number. See common/Library for what the stand-in does.
package com.zaltero.sdk;

public class PDFException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int lastError;

    public PDFException(int lastError) {
        super("PDF error " + lastError);
        this.lastError = lastError;
    }

    public int getLastError() {
        return lastError;
    }
}
