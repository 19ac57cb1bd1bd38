/*
 * Runs as a bound Android service whose binder lets clients render PDF pages and open documents.
 * renderPage hands both paths, the page index and a Point built from width and height to one
 * PdfPageRenderer and logs the elapsed time. openDocument passes the path and key to
 * InputStreamFactory.getInstance, and onDestroy calls InputStreamFactory.release.
 */
package com.ralvavan.dp.reader.services.rendering

import app.pdfrender.PdfRenderer
import android.app.Service
import android.content.Intent
import android.graphics.Point
import android.os.IBinder
import android.util.Log
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPageRenderer
import com.ralvavan.utils.crypto.InputStreamFactory

/**
 * Handle pdf rendering.
 */
open class PdfRendererService : Service() {
    val renderer: PdfPageRenderer

    private val binder = object : PdfRenderer.PdfRendererStub() {
        override fun renderPage(pdfPath: String, outputPath: String, pageIndex: Int, w: Int, h: Int) {
            val start = System.currentTimeMillis()

            renderer.renderLockedIfMissing(pdfPath, outputPath, pageIndex, Point(w, h))

            Log.e("Debug", "Rendered in: ${System.currentTimeMillis() - start} ms")
        }

        override fun openDocument(key: String, documentPath: String) {
            InputStreamFactory.getInstance(documentPath, key)
        }

    }


    override fun onCreate() {
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        super.onDestroy()
        InputStreamFactory.release()
    }

    init {
        // Created once per service instance, so every binder call shares the same renderer.
        renderer = PdfPageRenderer()
    }
}
