// Stand-in for the newer PDF SDK's page renderer into a bitmap; see common/Library. The renderer is
// not rebuilt: starting a render fails.
package com.zaltero.sdk.common;

import android.graphics.Bitmap;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.pdf.PDFPage;

public class Renderer {

    private final Bitmap bitmap;
    private int renderContentFlags;

    public Renderer(Bitmap bitmap, boolean rgbOrder) {
        this.bitmap = bitmap;
    }

    public void setRenderContentFlags(int flags) {
        this.renderContentFlags = flags;
    }

    public Progressive startRender(PDFPage page, Matrix2D matrix, PauseCallback pause) throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }
}
