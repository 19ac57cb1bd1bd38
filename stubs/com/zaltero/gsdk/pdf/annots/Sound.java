// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the Sound annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class Sound extends Markup {
    protected Sound(long handle) {
        super(handle);
    }
}
