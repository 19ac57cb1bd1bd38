// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// a signature field of a document, built by PDFDocument and PDFPage from a native handle.
package com.zaltero.gsdk.pdf.signature;

import com.zaltero.gsdk.pdf.PDFDocument;

public class Signature {
    private final PDFDocument document;
    private final long handle;

    protected Signature(PDFDocument document, long handle) {
        this.document = document;
        this.handle = handle;
    }
}
