// Stand-in for the newer PDF SDK's text search; see common/Library. With no engine it fails.
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.PauseCallback;
import com.zaltero.sdk.common.fxcrt.RectFArray;

public class TextSearch {

    public TextSearch(PDFDoc document, PauseCallback pause) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public boolean setStartPage(int pageIndex) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public boolean setEndPage(int pageIndex) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public boolean setPattern(String pattern) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public boolean setSearchFlags(long flags) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public boolean findNext() throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public RectFArray getMatchRects() throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }
}
