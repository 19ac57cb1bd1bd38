// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the certificate callback that PDFDocument hands to the native layer.
package com.zaltero.gsdk.pdf.security;

public interface CertificateHandler {
}
