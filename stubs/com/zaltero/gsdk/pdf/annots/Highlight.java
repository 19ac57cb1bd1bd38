// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the Highlight annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class Highlight extends TextMarkup {
    protected Highlight(long handle) {
        super(handle);
    }
}
