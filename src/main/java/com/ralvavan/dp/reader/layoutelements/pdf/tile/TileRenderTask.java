/*
 * Renders one PdfTile's part of the owner's PDF page into the tile's bitmap, then shows or hides
 * the tile depending on the result. doInBackground places the page so the tile's top-left corner
 * lands at the bitmap origin and drives a progressive render, checking for cancellation between
 * steps. postExecute and onCancelled clear the tile's renderTask so startRender can run again.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.ralvavan.utils.os.Task;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.Renderer;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.pdf.PDFPage;

import java.util.concurrent.Semaphore;

public class TileRenderTask extends Task<PdfTile, Bitmap> {

    @Override
    public Bitmap doInBackground() {
        if (isCancelled()) {
            return null;
        }
        PdfTile renderData = this._data;
        // A task with no data, or one whose tile is released, renders nothing.
        if (renderData == null || renderData.released) {
            return null;
        }

        try {
            int width = (int) renderData.bounds.width();
            int height = (int) renderData.bounds.height();

            if (isCancelled()) {
                return null;
            }

            if (isCancelled() || !(renderData.bounds.width() > 0)
                    || !(renderData.bounds.height() > 0)) {
                return null;
            }
            TileRenderer tv = renderData.grid.owner;

            // Shifts the page so the tile's corner sits at 0,0, also offsetting by the page
            // bounds' corner at the tile's scale. For example bounds left 512, page bounds left 10
            // and scale 2 give patchX -532.
            int patchX = (int) (-renderData.bounds.left - tv.getPageBounds().left * renderData.scale);
            int patchY = (int) (-renderData.bounds.top - tv.getPageBounds().top * renderData.scale);
            if (isCancelled() || width <= 0 || height <= 0 || tv.pageNumber <= -1 || renderData.bitmap == null) {
                return null;
            }

            Bitmap bitmap = renderData.bitmap;

            PDFPage pdfPage = tv.page;

            Semaphore semaphore = tv.tileLoadPermits;
            // The owner's permits limit how many tiles render at once. The early return releases
            // its permit here because the finally below does not cover it.
            semaphore.acquire();
            if (pdfPage == null) {
                semaphore.release();
                return null;
            }

            try {
                // The page is laid out at its full size times the tile's scale, so the bitmap
                // shows only the tile's slice of it.
                Matrix2D matrix2D = pdfPage.getDisplayMatrix(patchX, patchY, (int) (tv.pageSize.width * renderData.scale), (int) (tv.pageSize.height * renderData.scale), 0);

                // Rendering starts from a white background. A cancellation seen right after this
                // returns that blank bitmap, and postExecute treats it as a result.
                bitmap.eraseColor(0xffffffff);

                if (isCancelled()) {
                    return bitmap;
                }
                Renderer renderer = new Renderer(bitmap, true);
                renderer.setRenderContentFlags(3);
                Progressive progressive = renderer.startRender(pdfPage, matrix2D, null);
                // Resume the progressive render until it finishes, fails or the task is cancelled
                int renderingStatus = Progressive.e_ToBeContinued;
                while (true) {
                    switch (renderingStatus) {
                        case Progressive.e_ToBeContinued:
                            renderingStatus = progressive.resume();
                            break;
                        case Progressive.e_Finished:
                            return bitmap;
                        default:
                            return null;
                    }
                    if (isCancelled()) {
                        return null;
                    }
                }
            } finally {
                semaphore.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public void postExecute(Bitmap result) {
        if (result != null) {
            _data.renderTask = null;
            // SystemClock gives the current thread's running time in milliseconds here, not
            // wall-clock time.
            _data.lastUpdateTime = SystemClock.currentThreadTimeMillis();
            // Showing the tile starts its fade-in and fires the visibility listeners.
            _data.setVisible(true);
        } else {
            if (_data != null) {
                _data.renderTask = null;
                _data.setVisible(false);
            }
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        if (_data != null) {
            _data.renderTask = null;
            _data.setVisible(false);
        }
    }

    public TileRenderTask(PdfTile data) {
        super(data);
    }

}
