// Stand-in for the newer PDF SDK's library entry point (com.zaltero.sdk is neither in the project
// nor served). The SDK's engine (parser, renderer, text search) is not rebuilt, and its licence is
// not checked here: initialisation always answers that the licence is invalid, and every call that
// needs the engine throws PDFException(e_ErrNoEngine), which the app's PDF code catches and logs.
package com.zaltero.sdk.common;

public class Library {

    /** The SDK's "invalid licence" answer: the stand-in accepts no serial number or key. */
    public static final int e_ErrInvalidLicense = 7;

    /** Raised by every call that needs the missing engine. */
    public static final int e_ErrNoEngine = 6;

    private static int cacheSize;

    public static int initialize(String serialNumber, String licenseKey) {
        return e_ErrInvalidLicense;
    }

    public static void setCacheSize(int size) {
        cacheSize = size;
    }
}
