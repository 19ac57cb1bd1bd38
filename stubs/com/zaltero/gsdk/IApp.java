// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the app callback that PDFLibrary.setAppHandler hands to the native layer.
package com.zaltero.gsdk;

public interface IApp {
}
