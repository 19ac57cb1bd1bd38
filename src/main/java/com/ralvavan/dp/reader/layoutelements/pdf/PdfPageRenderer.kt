/*
 * Produces PDF page bitmaps, caching each rendered page as a JPEG preview on disk and reading that
 * file back on later requests. getOrRender checks whether the preview exists. If it does not,
 * renderLocked takes a per-path lock from LockMap, checks again, and then either renders through
 * loadAndRender and savePreview or loads the file that another thread just wrote. LockMap is one
 * object shared by all instances, while the cancelled flag belongs to each instance and is checked
 * between steps. Bitmaps come from ImageLoader's bitmap pool.
 */
package com.ralvavan.dp.reader.layoutelements.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import app.image.loader.ImageLoader
import app.pdf.PdfUtils
import com.ralvavan.io.FileExt
import com.zaltero.sdk.pdf.PDFDoc
import com.zaltero.sdk.pdf.PDFPage
import org.apache.commons.io.IOUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class PdfPageRenderer
{
    private var stream: InputStream? = null

    // Set by cancel and never cleared, so a cancelled instance returns null from every entry point
    // afterwards.
    private val cancelled = AtomicBoolean()

    private fun release(pdfDoc :PDFDoc?, pdfPage: PDFPage?) {
        pdfPage?.delete()
        pdfDoc?.delete()
    }

    // One lock per preview path, so the same preview is not rendered concurrently
    private object LockMap: ConcurrentHashMap<String, Lock>()

    private fun renderPage(pdfPath: String, previewPath: String, size: Point, pageIndex: Int)
            : Bitmap? {
        if (isCancelled) return null
        val pdfFile = File(pdfPath)
        val bmp = loadAndRender(pdfPath, pageIndex, size.x, size.y)
        savePreview(previewPath, bmp)
        return bmp
    }

    // An early return still runs finally, so the page and document are deleted on every path. A
    // Point(600, 800) size yields a 600×800 ARGB_8888 pool bitmap to render into.
    private fun loadAndRender(path: String, pageIndex: Int, width: Int, height: Int): Bitmap? {
        var pdfDoc: PDFDoc? = null
        var pdfPage: PDFPage? = null
        var bmp: Bitmap? = null
        try {
            pdfDoc = PdfUtils.openDocument(path)
            if (pdfDoc == null || isCancelled) return null
            pdfPage = PdfUtils.getPage(pdfDoc, pageIndex, false)
            if (isCancelled) return null
            val resBmp = ImageLoader.getBitmapPool().obtain(width, height,
                Bitmap.Config.ARGB_8888)
            bmp = PdfUtils.renderPageToBitmap(resBmp, pdfPage!!, 0, 0, width, height, 0xFFFFFFFF.toInt())
        } finally {
            release(pdfDoc, pdfPage)
        }
        return bmp
    }
    // Writes JPEG at quality 95 through FileExt.useTmp and reports success by whether the file
    // exists afterwards. A null bitmap or cancellation writes nothing.
    private fun savePreview(path: String, bmp: Bitmap?): Boolean {
        if (bmp == null || isCancelled) return false
        val file = File(path)
        FileExt(path).useTmp {
            FileOutputStream(it, false).use { out ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, out)
            }
        }
        return file.exists()
    }
    // Also closes stream quietly, which tolerates null.
    fun cancel() {
        cancelled.set(true)
        IOUtils.closeQuietly(stream)
    }
    // This existence check is unlocked. renderLocked repeats it under the lock, so two threads
    // asking for the same missing preview render it once, and the second one loads the saved file.
    fun getOrRender(path: String, previewPath: String, pageIndex: Int, size: Point): Bitmap? {
        if (isCancelled) return null
        val flag = File(previewPath).exists()
        return if (!flag) renderLocked(path, previewPath, pageIndex, size)
        else loadPreview(previewPath)
    }
    // Returns null on cancellation or a missing file. Other exceptions are not caught here.
    fun loadPreview(previewPath: String): Bitmap? {
        if (isCancelled) return null
        // The first stream reads the bounds only, the second one decodes the bitmap
        var tempStream: BufferedInputStream? = null
        var tempStream2: BufferedInputStream? = null
        try {
            val opts = BitmapFactory.Options()
            // inMutable is required for the pool bitmap set as inBitmap to be decoded into.
            opts.inMutable = true
            tempStream = BufferedInputStream(FileInputStream(previewPath))
            tempStream2 = BufferedInputStream(FileInputStream(previewPath))
            opts.inJustDecodeBounds = true
            opts.inBitmap = null
            BitmapFactory.decodeStream(tempStream, null, opts)
            opts.inSampleSize = 1
            if (isCancelled) return null
            // The pool bitmap matches the bounds read above: a 600×800 preview obtains a 600×800
            // ARGB_8888 bitmap.
            opts.inBitmap = ImageLoader.getBitmapPool().obtain(
                opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888)
            opts.inJustDecodeBounds = false
            if (isCancelled) return null
            return BitmapFactory.decodeStream(tempStream2, null, opts)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            IOUtils.closeQuietly(tempStream)
            IOUtils.closeQuietly(tempStream2)
        }
        return null
    }
    // putIfAbsent gives concurrent callers the same lock, because whoever loses the race adopts
    // the lock already stored. Any exception is printed and null is returned.
    fun renderLocked(pdfPath: String, previewPath: String, pageIndex: Int, size: Point)
            : Bitmap?{
        var bmp: Bitmap? = null
        try {
            var temp = LockMap[previewPath]
            if (temp == null) {
                temp = ReentrantLock()
                val existing = LockMap.putIfAbsent(previewPath, temp)
                if (existing != null) temp = existing
            }
            val lock = temp
            lock.lock()
            try {
                // Rechecked under the lock because another holder may have saved the preview while
                // this thread waited.
                val flag = File(previewPath).exists()
                bmp = if (!flag) renderPage(pdfPath, previewPath, size, pageIndex)
                else loadPreview(previewPath)
            } finally {
                lock.unlock()
            }
            LockMap.remove(previewPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bmp
    }
    // Uses the same locking as renderLocked, but returns null without loading when the preview
    // already exists. Only a call that actually renders gets a bitmap.
    fun renderLockedIfMissing(pdfPath: String, previewPath: String, pageIndex: Int, size: Point)
            : Bitmap? {
        var bmp: Bitmap? = null
        try {
            var isExist: Boolean
            var temp = LockMap[previewPath]
            if (temp == null) {
                temp = ReentrantLock()
                val existing = LockMap.putIfAbsent(previewPath, temp)
                if (existing != null) temp = existing
            }
            val lock = temp
            lock.lock()
            try {
                isExist = File(previewPath).exists()
                if (!isExist) {
                    bmp = renderPage(pdfPath, previewPath, size, pageIndex)
                }
            } finally {
                lock.unlock()
            }
            LockMap.remove(previewPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bmp
    }

    val isCancelled: Boolean get() = cancelled.get()
}
