// Stand-in for the PDF SDK's native-side error type (the native layer is missing): carries the
// error number that the SDK's Java classes get back from their native calls or raise themselves.
package com.zaltero.gsdk;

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
