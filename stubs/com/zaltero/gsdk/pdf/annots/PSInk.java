// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the PSInk annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class PSInk extends Markup {
    protected PSInk(long handle) {
        super(handle);
    }
}
