// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// a custom security handler that PDFDocument registers with the native layer.
package com.zaltero.gsdk.pdf.security;

public interface SecurityHandler {
}
