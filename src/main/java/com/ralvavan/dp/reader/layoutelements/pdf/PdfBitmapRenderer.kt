/*
 * Adapts PdfPageRenderer to the image loader's decoder interface. decode casts each request to
 * PdfPageRequest and delegates to getOrRender. cancel stops the renderer and makes later decode
 * calls return null.
 */
package com.ralvavan.dp.reader.layoutelements.pdf

import android.graphics.Bitmap
import app.image.loader.ImageLoadRequest
import app.image.loader.ImageLoader
import app.image.loader.PdfPageRequest
import java.util.concurrent.atomic.AtomicBoolean

class PdfBitmapRenderer : ImageLoader.BitmapDecoder {
    private val cancelled = AtomicBoolean()
    private val renderer = PdfPageRenderer()

    override fun decode(request: ImageLoadRequest): Bitmap? {
        if (isCancelled) return null
        request as PdfPageRequest
        return renderer.getOrRender(request.path, request.filePath, request.pageIndex, request.size)
    }

    override fun cancel() {
        renderer.cancel()
        cancelled.set(true)
    }

    val isCancelled: Boolean get() = cancelled.get()
}
