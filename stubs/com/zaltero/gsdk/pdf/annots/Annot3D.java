// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the Annot3D annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class Annot3D extends Annot {
    protected Annot3D(long handle) {
        super(handle);
    }
}
