// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the StrikeOut annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class StrikeOut extends TextMarkup {
    protected StrikeOut(long handle) {
        super(handle);
    }
}
