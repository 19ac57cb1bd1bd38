// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the annotation icon callback that Annot.setIconProvider hands to the native layer.
package com.zaltero.gsdk.pdf.annots;

public interface AnnotIconProvider {
}
