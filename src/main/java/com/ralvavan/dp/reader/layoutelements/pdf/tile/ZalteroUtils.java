/*
 * Opens PDF files, either directly or through a native routine for encrypted containers, then
 * parses pages, renders page regions into bitmaps and finds the on-page rectangles of search
 * matches. The static initializer loads the native libraries and sets up the shared PDF library
 * once, before any method can run. openDocument returns a DocumentHandle that owns both the
 * document and its file handler; pages come from loadPage and are returned through closePage
 * before close is called. searchDocumentText chains these steps: open, load, search, then clean
 * up.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;
import com.zaltero.gsdk.pdf.PDFTextSearch;
import com.zaltero.gsdk.pdf.PDFTextSelection;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.SizeF;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ZalteroUtils
{
    /**
     * Runs once when the class loads. A PDFException from initialize or unlock is only printed, so
     * later calls still go ahead whether or not setup succeeded.
     */
    static
    {
        System.loadLibrary("fsdk_android");
        System.loadLibrary("nfoxit");

        final PDFLibrary sharedLibrary = PDFLibrary.getInstance();
        try
        {
            // 32 * 1024 * 1024 = 33,554,432 bytes of cache for the shared library.
            final int memoryCacheSizeInBytes = 32 * 1024 * 1024;
            sharedLibrary.initialize(memoryCacheSizeInBytes, true);
            sharedLibrary.unlock("ZALTERO_SERIAL_NUMBER_PLACEHOLDER", "ZALTERO_LICENSE_KEY_PLACEHOLDER");
        }
        catch (PDFException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Native open for encrypted containers: it gets the path, the decrypted buffer, its offset and
     * size. A return of 0 means success, and openDocument treats any other value as failure.
     */
    private static native int openCrypted(String url, byte[] data, int offset, int size, Long documentHandle, Long fileHandlePtr);

    /**
     * Keeps a document together with the file handler it was opened on, so both can be freed by
     * one close call.
     */
    public static class DocumentHandle
    {
        public PDFDocument document;
        public FileHandler handle;

        DocumentHandle(PDFDocument document, FileHandler handle)
        {
            this.document = document;
            this.handle = handle;
        }

        /**
         * Closes the document before releasing the handler it was opened on.
         */
        public void close() throws PDFException
        {
            this.document.close();
            this.handle.release();
        }

        public void closePage(PDFPage page) throws PDFException
        {
            this.document.closePage(page);
        }
    }

    /**
     * In debug builds, an empty or missing path throws IllegalArgumentException, because that
     * check is outside the try. Every later exception is printed and turns into a null result, so
     * callers must check for null.
     */
    public static DocumentHandle openDocument(@NonNull String path) throws Exception
    {
        if (EngineConfig.DEBUG)
        {
            if (TextUtils.isEmpty(path))
                throw new IllegalArgumentException();

            if (!new File(path).exists())
                throw new IllegalArgumentException();
        }

        File containerFile = new File(path);
        InputStream fileInput = null;

        DocumentHandle result = null;
        try
        {
            // For a missing file, a raw stream is created through the factory and closed at once.
            // If creating it throws, the outer catch returns null.
            if (!containerFile.exists())
            {
                try
                {
                    fileInput = InputStreamFactory.getInstance().createInputStreamWithoutDecryption(containerFile);
                }
                finally
                {
                    IOUtils.closeQuietly(fileInput);
                }
            }

            // Unencrypted files are opened through an SDK file handler. Encrypted ones go to the
            // native routine with data prepared by the factory.
            if (!InputStreamFactory.getInstance().isCrypted(path))
            {
                FileHandler handle = null;

                if (containerFile.exists())
                {
                    // A handler is created only for an existing file, so a missing plain file
                    // leaves the result null.
                    handle = FileHandler.create(path, 1);
                }

                if (handle != null)
                {
                    try
                    {
                        PDFDocument document = PDFDocument.open(handle, null);
                        result = new DocumentHandle(document, handle);
                    }
                    catch (PDFException e)
                    {
                        new File(path);
                        // On a parse failure the path and file length are logged, and the result
                        // stays null.
                        Log.d("Debug", path+" "+containerFile.length());
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                int dataOffset = InputStreamFactory.getInstance().getPdfOffsetCrypted(path);

                byte[] data = InputStreamFactory.getInstance().getPdfDecryptedData(path);

                Long handle = new Long(0);
                Long handleFilehandler = new Long(0);
                // The size passed is the encrypted size reported by the factory, together with the
                // decrypted data and its offset.
                int error = openCrypted(path, data, dataOffset, InputStreamFactory.getInstance().getSizeCryptedOf(path), handle, handleFilehandler);
                if (0 != error)
                {
                    // This exception is caught below, so the caller sees a null result, not the
                    // exception.
                    throw new RuntimeException("openCrypted failed");
                }

                // The returned native pointers are wrapped into SDK objects through their
                // non-public long constructors.
                PDFDocument document = wrapDocument(handle);
                FileHandler handler = wrapFileHandler(handleFilehandler);
                result = new DocumentHandle(document, handler);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    private static PDFDocument wrapDocument(long pointer) throws Exception {
        // If no such constructor exists, the reflection exception propagates and openDocument
        // returns null.
        Constructor<PDFDocument> ctor = PDFDocument.class.getDeclaredConstructor(long.class);
        ctor.setAccessible(true);
        return ctor.newInstance(pointer);
    }

    private static FileHandler wrapFileHandler(long pointer) throws Exception {
        Constructor<FileHandler> ctor = FileHandler.class.getDeclaredConstructor(long.class);
        ctor.setAccessible(true);
        return ctor.newInstance(pointer);
    }

    /**
     * Parses the page if it has not been parsed yet.
     *
     * @param page      PDF page to parse.
     * @param async     Selects the parse flag passed to the SDK (1 if <code>true</code>, 0 otherwise).
     */
    public static PDFPage ensurePageParsed(@NonNull PDFPage page, boolean async) throws PDFException
    {
        // A page is parsed only once. Parsing is driven by a single continueProgress call, and the
        // progress object is released in finally even when parsing throws.
        if (!page.isParsed())
        {
            Progress progressParse = null;
            try
            {
                progressParse = page.startParse(async ? 1 : 0);
                progressParse.continueProgress(0);
            }
            finally
            {
                if (progressParse != null)
                {
                    progressParse.release();
                }
            }
        }
        return page;
    }

    /**
     * Pages obtained here should go back through DocumentHandle.closePage before the document is
     * closed.
     */
    public static PDFPage loadPage(@NonNull PDFDocument document, int pageIndex, boolean async) throws PDFException
    {
        final PDFPage page = document.getPage(pageIndex);

        ensurePageParsed(page, async);

        return page;
    }

    public static PDFPage loadPage(@NonNull DocumentHandle document, int pageIndex, boolean async) throws PDFException
    {
        return loadPage(document.document, pageIndex, async);
    }

    /**
     * The page is mapped onto a rectangle scaled from the bitmap size, and only the bitmap-sized
     * window of it is drawn. For example, a 256x256 bitmap with scale 2 maps the page to 512x512
     * starting at (xOffset, yOffset), so the bitmap captures a quarter of that area. Negative
     * offsets select windows further right or down.
     */
    public static Bitmap renderPage(@Nullable Bitmap bitmap, @NonNull PDFPage page, final int xOffset, final int yOffset, final int bitmapWidth, final int bitmapHeight, final float scaleX, final float scaleY, final @ColorInt int bkColor)
    throws PDFException
    {
        RenderContext renderContext = null;
        Progress progress = null;
        Renderer renderer = null;
        try
        {
            // Adjust by a scale on the bitmap.
            // Do this by scaling the whole page up.
            final int renderedPageWidth = (int) (bitmapWidth * scaleX);
            final int renderedPageHeight = (int) (bitmapHeight * scaleY);
            Matrix matrix = page.getDisplayMatrix(xOffset, yOffset, renderedPageWidth, renderedPageHeight, 0);
            if (null == bitmap)
            {
                // A new ARGB_8888 bitmap is allocated only when none is given; a bitmap passed in
                // is reused and drawn over.
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            }
            // The bitmap is filled with the background first, so areas the page leaves uncovered
            // and earlier contents of a reused bitmap do not show through.
            bitmap.eraseColor(bkColor);
            renderer = Renderer.create(bitmap);
            renderContext = RenderContext.create();
            renderContext.setMatrix(matrix);
            renderContext.setHalftoneLimit(Integer.MAX_VALUE);

            progress = page.startRender(renderContext, renderer, 0);

            if (progress != null)
            {
                // Keep rendering while the SDK reports that more work is to be done.
                int event = 1;
                // A value of 1 from continueProgress means more work remains; any other value ends
                // the loop.
                while (event == 1)
                    event = progress.continueProgress(0);
            }

            return bitmap;
        }
        finally
        {
            // The native objects are released on both normal and exceptional exit. The bitmap is
            // returned and stays with the caller.
            if (progress != null)
                progress.release();
            if (renderContext != null)
                renderContext.release();
            if (renderer != null)
                renderer.release();
        }
    }

    public static Bitmap renderPageUnscaled(@Nullable Bitmap bitmap, @NonNull PDFPage page, final int xOffset, final int yOffset, final int bitmapWidth, final int bitmapHeight, final @ColorInt int bkColor)
    throws PDFException
    {
        // A scale of 1.0 makes the rendered page area equal to the bitmap size.
        return renderPage (bitmap, page, xOffset, yOffset, bitmapWidth, bitmapHeight, 1.0f, 1.0f, bkColor);
    }

    public static List<RectF> searchText(@NonNull PDFPage page, @NonNull String searchText) throws PDFException
    {
        // Each match can add several rectangles, one per text piece, and all of them go into this
        // one flat list.
        final List<RectF> rects = new ArrayList<RectF>(10);
        SizeF pageSize = page.getSize();
        PDFTextPage textPage = null;
        PDFTextSearch textSearch = null;
        PDFTextSelection textSelection = null;

        try
        {
            textPage =  PDFTextPage.create(page);

            textSearch = textPage.startSearch(searchText, 0, 0);
            boolean foundResult = false;
            do
            {
                textSelection = null;
                foundResult = textSearch.findNext();

                if(foundResult)
                {
                    textSelection = textSearch.getSelection();

                    if(textSelection != null)
                    {
                        int textPiecesCount = textSelection.countPieces();

                        List<RectF> textRects = new ArrayList<RectF>();

                        for (int i = 0; i < textPiecesCount; i++)
                        {
                            RectF r = textSelection.getPieceRect(i);
                            // The y axis is flipped against the page height. With height 792, a
                            // piece with top 700 and bottom 680 becomes top 92 and bottom 112.
                            textRects.add(new RectF(r.left, pageSize.getHeight() - r.top, r.right, pageSize.getHeight() - r.bottom));
                        }

                        rects.addAll(textRects);
                        // Released here and nulled, so the finally block does not release it a
                        // second time.
                        textSelection.release();
                        textSelection = null;
                    }
                    else
                    {
                        // A match without a selection ends the search early.
                        foundResult = false;
                    }
                }
            }
            while(foundResult);
        }
        finally
        {
            // A selection is still held here only if an exception interrupted the loop.
            if(textSelection != null)
                textSelection.release();
            if(textSearch != null)
                textSearch.release();
            if(textPage != null)
                textPage.release();
        }

        return rects;
    }

    /**
     * Opens the whole document again on each call and returns an empty list if opening fails. The
     * page is parsed with the async flag set, and exceptions from loading or searching propagate
     * after cleanup.
     */
    public static List<RectF> searchDocumentText(@NonNull final String fileName, int pageNumber, final @NonNull String searchText)
    throws Exception
    {
        PDFPage page = null;
        DocumentHandle document = null;
        try
        {
            document = openDocument(fileName);
            if (document == null)
                return new ArrayList<RectF>();
            page = loadPage(document, pageNumber, true);
            return searchText(page, searchText);
        }
        finally
        {
            // The page is closed before its document, and cleanup happens only when opening
            // succeeded.
            if (document != null && document.document != null)
            {
                if (page != null)
                    document.closePage(page);
                document.close();
            }
        }
    }
}
