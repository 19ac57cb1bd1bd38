// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the Movie annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class Movie extends Annot {
    protected Movie(long handle) {
        super(handle);
    }
}
