// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the Watermark annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class Watermark extends Annot {
    protected Watermark(long handle) {
        super(handle);
    }
}
