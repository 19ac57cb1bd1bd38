// Stand-in for the newer PDF SDK's text page (a page's characters); see common/Library. With no
// engine it fails.
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Library;

public class TextPage {

    public TextPage(PDFPage page, int flags) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public int getCharCount() throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public String getChars(int start, int count) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }
}
