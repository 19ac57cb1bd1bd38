// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the Squiggly annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class Squiggly extends TextMarkup {
    protected Squiggly(long handle) {
        super(handle);
    }
}
