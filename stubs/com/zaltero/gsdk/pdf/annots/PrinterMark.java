// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the PrinterMark annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class PrinterMark extends Annot {
    protected PrinterMark(long handle) {
        super(handle);
    }
}
