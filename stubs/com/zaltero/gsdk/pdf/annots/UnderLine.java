// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the UnderLine annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class UnderLine extends TextMarkup {
    protected UnderLine(long handle) {
        super(handle);
    }
}
