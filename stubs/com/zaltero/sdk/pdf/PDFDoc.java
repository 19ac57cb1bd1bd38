// Stand-in for the newer PDF SDK's document; see common/Library. With no engine, opening a document
// fails with PDFException, so the app's PDF code gets no document and shows no PDF page.
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Base;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.fxcrt.FileReaderCallback;

public class PDFDoc extends Base {

    public PDFDoc(String path) throws PDFException {
        super(0, false);
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public PDFDoc(FileReaderCallback reader, boolean releaseReader) throws PDFException {
        super(0, false);
        throw new PDFException(Library.e_ErrNoEngine);
    }

    /** A document that the engine handed back (addon/ConnectedPDF): there is no engine. */
    public PDFDoc(long cPtr, boolean cMemoryOwn) throws PDFException {
        super(cPtr, cMemoryOwn);
        throw new PDFException(Library.e_ErrNoEngine);
    }

    /** The native peer of a document: none, since no document is ever opened. */
    public static long getCPtr(PDFDoc obj) {
        return 0;
    }

    public int load(byte[] password) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public PDFPage getPage(int index) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }
}
