// Stand-in for the newer PDF SDK's page; see common/Library. Pages come only from a document, which
// the stand-in never opens, so each call that needs the engine fails.
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Base;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.PauseCallback;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.fxcrt.Matrix2D;

public class PDFPage extends Base {

    private final PDFDoc document;

    PDFPage(PDFDoc document) {
        super(0, false);
        this.document = document;
    }

    public PDFDoc getDocument() {
        return document;
    }

    public int getIndex() throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public float getWidth() throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public float getHeight() throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public boolean isParsed() throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public Progressive startParse(int flags, PauseCallback pause, boolean reparse) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }

    public Matrix2D getDisplayMatrix(int left, int top, int width, int height, int rotate) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }
}
