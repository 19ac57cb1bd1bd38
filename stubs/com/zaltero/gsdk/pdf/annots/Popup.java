// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the Popup annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class Popup extends Annot {
    protected Popup(long handle) {
        super(handle);
    }
}
