/*
 * Wraps the PDF SDK to open plain or encrypted documents, parse pages, render them into bitmaps
 * and collect text-match rectangles. The SDK is initialized once, when the class loads.
 * openDocument returns a loaded PDFDoc or null. Pages come from getPage, which parses them through
 * parsePage before they are searched or rendered. Parsing, rendering and searching each drive the
 * SDK's Progressive by calling resume until it no longer reports e_ToBeContinued.
 */
package app.pdf;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.Renderer;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.common.fxcrt.RectFArray;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.TextSearch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import app.reader.EncryptedPdfStream;
import com.ralvavan.dp.reader.model.ModelAnnotations.ColorValue;

public class PdfUtils {

    private static final String LOG_TAG = "a";

    static {
        // A nonzero result from initialize is only logged, and class loading still goes on.
        if (Library.initialize("YOUR_ZALTERO_SERIAL_NUMBER", "YOUR_ZALTERO_LICENSE_KEY") != 0) {
            Log.e(PdfUtils.class.getSimpleName(), "Can't initialize zaltero library");
        }

        // The cache size is set right after initialize, whatever initialize returned.
        Library.setCacheSize(512);
    }

    public static PDFDoc openDocument(String filename) throws Exception {
        // With path validation on, an empty path or a missing file throws
        // IllegalArgumentException. With it off, such a path reaches the code below and the method
        // returns null.
        if (EngineConfig.validatePaths) {
            if (TextUtils.isEmpty(filename)) {
                throw new IllegalArgumentException();
            }
            File temp = new File(filename);
            if (!temp.exists()) {
                throw new IllegalArgumentException();
            }
        }


        File file = new File(filename);
        PDFDoc result = null;
        try {
            if (!file.exists()) {
                InputStream inputStream = null;
                try {
                    inputStream = InputStreamFactory.getInstance().createInputStreamWithoutDecryption(file);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }

            // The encryption check picks the branch: a plain file is opened by its path, and an
            // encrypted one from its decrypted bytes.
            boolean crypted = InputStreamFactory.getInstance().isCrypted(filename);
            if (!crypted) {
                if (file.exists()) {
                    try {
                        // A PDFException here is logged with the file's length and leaves result
                        // null.
                        result = new PDFDoc(filename);
                    } catch (PDFException e) {
                        file = new File(filename);
                        Log.e(LOG_TAG, filename + " " + file.length(), e);
                    }
                }
            } else {
                try {
                    int offset=InputStreamFactory.getInstance().getPdfOffsetCrypted(filename);
                    int size=InputStreamFactory.getInstance().getSizeCryptedOf(filename);
                    byte[] data = InputStreamFactory.getInstance().getPdfDecryptedData(filename);
                    // The decrypted data is wrapped with the offset and size the factory reports
                    // for that file, and the wrapper is handed to PDFDoc as a stream.
                    EncryptedPdfStream pdf = new EncryptedPdfStream(offset, size, data, filename);
                    result = new PDFDoc( pdf, false);
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "An error occurred during (encrypt) file opening");
                } catch (PDFException e) {
                    Log.e(LOG_TAG, "An error occurred during (encrypt) file opening");
                }
            }
        } catch (Exception e) {
            // Every other exception is swallowed, so callers see a failure only as a null return.
            e.printStackTrace();
        }

        // Null means no document could be created, so callers must check for it, as searchText
        // does.
        if (result == null) {
            return result;
        }

        try {
            // A failed load is only printed, so a document is returned even if load threw.
            result.load(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static PDFPage getPage(PDFDoc doc, int page, boolean fullParse) throws PDFException {
        // fullParse is passed to parsePage as its annotation flag.
        PDFPage result = doc.getPage(page);
        parsePage(result, fullParse);
        return result;
    }

    public static List<RectF> searchText(String path, int page, String pattern) throws Exception {
        // Each call opens the document again from its path. When it cannot be opened, an empty
        // list is returned instead of throwing.
        PDFDoc doc = PdfUtils.openDocument(path);
        if (doc == null) {
            return new ArrayList<RectF>();
        }
        PDFPage targetPage = getPage(doc, page, true);
        return findMatchRects(targetPage, pattern);
    }

    public static PDFPage parsePage(PDFPage pdfPage, boolean annotation) throws PDFException {
        // A page that is already parsed is returned unchanged.
        if (!pdfPage.isParsed()) {
            // The flag sent to startParse is 1 when annotation is true and 0 otherwise. The loop
            // resumes until the state changes, and the final state is not checked.
            Progressive tmpProgressive = pdfPage.startParse(annotation ? 1 : 0, null, false);
            int state = Progressive.e_ToBeContinued;
            while (state == Progressive.e_ToBeContinued) {
                state = tmpProgressive.resume();
            }
        }
        return pdfPage;
    }

    public static Bitmap renderToBitmap(Bitmap bitmap, PDFPage page, int x, int y, int sizeX, int sizeY, float scaleX, float scaleY, @ColorValue int backgroundColor) throws PDFException {
        // The page is mapped onto the scaled size while the bitmap keeps sizeX by sizeY. For
        // example, sizeX 800 with scaleX 1.5 lays the page out 1200 pixels wide from offset x, so
        // only part of it lands in the bitmap.
        Matrix2D matrix2D = page.getDisplayMatrix(x, y, (int) (sizeX * scaleX), (int) (sizeY * scaleY), 0);
        if (bitmap == null) {
            // A new ARGB_8888 bitmap is created only when none is passed in. A bitmap passed in is
            // reused at its own size.
            bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
        }
        // The background fill goes in first, so any area the page does not cover keeps
        // backgroundColor.
        bitmap.eraseColor(backgroundColor);
        try {
            Renderer renderer = new Renderer(bitmap, true);
            renderer.setRenderContentFlags(3);
            Progressive renderProgressive = renderer.startRender(page, matrix2D, null);
            int renderState = Progressive.e_ToBeContinued;
            while (renderState == Progressive.e_ToBeContinued) {
                renderState = renderProgressive.resume();
            }
            // Any final state other than e_Finished returns null, even though the bitmap was
            // already filled.
            if (renderState != Progressive.e_Finished) {
                Log.e(LOG_TAG, "No bitmap generated");
                return null;
            }
        } catch (PDFException e) {
            // A PDFException is logged, and the bitmap is still returned with whatever had been
            // drawn.
            Log.e(LOG_TAG, "An error occurred while bitmap rendering", e);
        }
        return bitmap;
    }

    public static List<RectF> findMatchRects(PDFPage targetPage, String pattern) throws PDFException {
        List<RectF> result = new ArrayList<RectF>();
        // The search runs over the given page alone, so only its matches are collected.
        TextSearch tmpElt = new TextSearch(targetPage.getDocument(), null);
        tmpElt.setStartPage(targetPage.getIndex());
        tmpElt.setEndPage(targetPage.getIndex());
        tmpElt.setPattern(pattern);
        tmpElt.setSearchFlags(0);
        // One match can produce several rectangles, for example when it wraps across lines. All of
        // them are added to a single list, so the list can be longer than the number of matches.
        // With no match the list is empty.
        while (tmpElt.findNext()) {
            RectFArray array = tmpElt.getMatchRects();
            for (int i = 0; i < array.getSize(); i++) {
                result.add(array.getAt(i));
            }
        }

        return result;
    }

    public static Bitmap renderPageToBitmap(Bitmap bitmap, PDFPage doc, int x, int y, int sizeX, int sizeY, @ColorValue int backgroundColor) throws PDFException {
        // A scale of 1 on both axes makes the display matrix match the sizeX by sizeY area.
        return renderToBitmap(bitmap, doc, x, y, sizeX, sizeY, 1f, 1f, backgroundColor);
    }
}
