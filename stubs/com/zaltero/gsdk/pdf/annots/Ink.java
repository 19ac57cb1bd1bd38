// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the Ink annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class Ink extends Markup {
    protected Ink(long handle) {
        super(handle);
    }
}
