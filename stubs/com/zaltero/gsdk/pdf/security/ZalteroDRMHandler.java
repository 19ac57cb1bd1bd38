// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the DRM callback that PDFDocument hands to the native layer, with its cryption parameters.
package com.zaltero.gsdk.pdf.security;

public interface ZalteroDRMHandler {

    class CryptionParams {
        public int cipher;
        public int keyLen;
    }
}
