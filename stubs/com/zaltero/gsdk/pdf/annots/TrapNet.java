// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the TrapNet annotation that Annot.create wraps around a native handle.
package com.zaltero.gsdk.pdf.annots;

public class TrapNet extends Annot {
    protected TrapNet(long handle) {
        super(handle);
    }
}
