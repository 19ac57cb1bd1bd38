package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Semaphore;

import app.events.EventCallback;
import app.events.EventNotifier;
import app.pdf.BitmapPool;
import app.pdf.PdfUtils;

/**
 * Renders one PDF page as bitmap tiles grouped into per-zoom layers, and draws search hit
 * highlights over them.
 */
@SuppressLint("NewApi")
public class TileRenderer  {
    /**
     * Loaded PDF document.
     */
    PDFDoc document;
    final String filePath;
    final int pageNumber;

    PDFPage page;
    /**
     * Source bounds for the page to display in the tiles.
     */
    private RectF pageBounds;

    /**
     * Ratio between the view width and the width of pageBounds.
     */
    float fitRatio;

    /**
     * Current zoom level.
     */
    float zoomLevel;

    int renderDpi;

    /**
     * Zoom level used to render the current tiles.
     */
    float tileZoom;

    private final android.view.View view;
    private final Point scrollOffset = new Point();
    private float viewWidth, viewHeight;

    Constants.Size pageSize = null;

    /**
     * Visible range of tile rows and columns.
     */
    private int minRow, maxRow, minCol, maxCol;

    public interface OnDocumentLoadedListener{
        void onDocumentLoaded(TileRenderer renderer);
    };

    final Constants.Rect viewRect;

    // set this to true when PDF document is loaded
    private volatile boolean pdfLoaded = false;

    /**
     * Individual zoom level maps to a tile layer with a set of tiles
     */
    HashMap<Float, TileGrid> tileLayers;

    /**
     * Tile layers sorted by zoom
     */
    ConcurrentSkipListSet<TileGrid> sortedTiles;

    /**
     * Permits for concurrent tile loading
     */
    final Semaphore tileLoadPermits;

    /**
     * Current tile layer being rendered
     */
    private TileGrid currentTileLayer;

    /**
     * For drawing highlights
     */
    Paint paint;

    /**
     * For computing highlight rects scaled for the screen
     */
    RectF tmpRect;

    /**
     * Notifies the observers when a tile reports a change while visible.
     */
    final EventCallback<Void> onTileLoaded = new EventCallback<Void>() {
        @Override
        public void onEvent(Object source, Void value) {
            PdfTile tile = (PdfTile)source;
            if (tile.isVisible())
                notifyTilesChanged();
        }
    };

    /**
     * Notifies the observers when a tile in the viewport reports a change while visible.
     */
    final EventCallback<Void> onTileChanged = new EventCallback<Void>() {
        @Override
        public void onEvent(Object source, Void value) {
            PdfTile tile = (PdfTile)source;
            if (tile.isInViewport() && tile.isVisible()) {
                notifyTilesChanged();
            }
        }
    };

    private AsyncTask<Void, Void, Void> loadTask;

    public TileRenderer(View view, String filePath, int pageNumber, Constants.Rect pageRect, int renderDpi, Constants.Size size, OnDocumentLoadedListener listener) {
        viewRect = new Constants.Rect();
        // At most 10 tiles may load at the same time.
        tileLoadPermits = new Semaphore(10);
        observers = new EventNotifier<>();
        tileLayers = new HashMap<>();
        sortedTiles = new ConcurrentSkipListSet<>(new Comparator<TileGrid>() {
            @Override
            public int compare(TileGrid first, TileGrid second) {
                return Float.compare(first.scale, second.scale);
            }
        });
        paint = new Paint();
        tmpRect = new RectF();

        this.view = view;
        this.filePath = filePath;
        this.pageNumber = pageNumber;
        this.renderDpi = renderDpi;
        this.pageSize = size;

        // Opening the document is asynchronous; pdfLoaded stays false until the background task
        // finishes, so rendering calls do nothing until then.
        loadDocument(pageRect, listener);
    }

    private void loadDocument(final Constants.Rect pageRect, final OnDocumentLoadedListener listener) {
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (!isCancelled()) {
                        document = PdfUtils.openDocument(filePath);

                        if (document != null) {
                            page = PdfUtils.getPage(document, pageNumber, false);
                            // Replaces the size passed to the constructor with the real page size
                            // before pageBounds is computed from it.
                            pageSize = new Constants.Size(page.getWidth(), page.getHeight());
                            pageBounds = convertToPageRect(pageRect);
                            // Set after pageBounds is assigned, so another thread that sees a
                            // loaded document also sees its bounds.
                            pdfLoaded = true;
                            updateScreenLocation();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The listener runs on the UI thread and is skipped if destroy cancelled the task.
                if (!isCancelled())
                    listener.onDocumentLoaded(TileRenderer.this);
            }
        };
        // The serial executor makes document loads from several renderers run one after another.
        loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Scales a rect given in page ratios to PDF page coordinates. Returns null
     * for a null or empty rect.
     */
    private RectF convertToPageRect(Constants.Rect screenRect) {
        RectF pageRect = null;

        // Rects with left at most 1 and right at most 1.1 count as page ratios; for example, a
        // right of 0.5 on a 600 wide page becomes 300. Larger values are left as they are.
        if (screenRect != null && !screenRect.isEmpty())
            pageRect = Constants.toRectF(screenRect);

        if (pageRect != null && pageRect.left <= 1 && pageRect.right <= 1.1f && pageSize != null) {
            pageRect.left = (float)(pageRect.left * pageSize.width);
            pageRect.top = (float)(pageRect.top * pageSize.height);
            pageRect.right = (float)(pageRect.right * pageSize.width);
            pageRect.bottom = (float)(pageRect.bottom * pageSize.height);
        }

        return pageRect;
    }

    public void setViewSize(float width, float height) {
        this.viewWidth = width;
        this.viewHeight = height;

        // fitRatio is only set once both view sides are positive and page bounds exist; until then
        // it stays 0.
        if (this.viewWidth > 0 && this.viewHeight > 0
                && pageBounds != null && !pageBounds.isEmpty()) {
            // Widths fit the View
            fitRatio = this.viewWidth/(1f*pageBounds.width());
        }
    }

    /**
     * Cancels a pending load and recycles every tile layer; exceptions are logged, not thrown.
     */
    public void destroy() {
        try {
            if (loadTask != null)
                loadTask.cancel(true);

            for (Map.Entry<Float, TileGrid> entry : tileLayers.entrySet()) {
                entry.getValue().recycleAll();
            }
            tileLayers.clear();
            document = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void updateScreenLocation() {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        scrollOffset.x = loc[0];
        scrollOffset.y = loc[1];

        computeTileRange();
    }

    public void computeTileRange() {
        // With tileZoom still 0 this divides by zero and gives infinite or NaN spans, so set the
        // zoom first.
        float scale = (zoomLevel * fitRatio)/tileZoom;
        double tileSpan = renderDpi*scale;

        Constants.Rect rect = getVisibleRect();
        // Row and column range covering the visible rect; the +1 on the max side rounds it up so a
        // partly visible tile counts.
        minCol = (int)(rect.origin.x/tileSpan);
        minRow = (int)(rect.origin.y/tileSpan);

        maxCol = (int)((rect.origin.x + rect.size.width)/tileSpan + 1);
        maxRow = (int)((rect.origin.y + rect.size.height)/tileSpan + 1);
    }

    /**
     * Paints the page bitmap tiles into the canvas.
     */
    public void drawTiles(Canvas canvas, boolean force, float scale) {
        if (currentTileLayer != null)
            currentTileLayer.drawTiles(canvas, force, scale);
    }

    /**
     * Draw the document's search result highlight rectangles.
     */
    public void drawHighlights(Canvas canvas, HighlightStyle highlightstyle, float visibleOffset) {
        if (searchHits != null && highlightstyle != null) {
            Matrix matrix = new Matrix();
            float scale = fitRatio * zoomLevel;
            matrix.postScale(scale, scale);

            for (com.zaltero.sdk.common.fxcrt.RectF rect : searchHits) {
                // PDF y runs upward; subtracting from page height flips it to screen y, so top and
                // bottom swap.
                tmpRect.set(rect.getLeft(), (float)(pageSize.height - rect.getTop()),
                        rect.getRight(), (float)(pageSize.height - rect.getBottom()));
                matrix.mapRect(tmpRect);

                // draw fill
                paint.setColor(highlightstyle.getNormalColor());
                // Alpha is a fraction from 0 to 1 scaled to the 0 to 255 paint range; for example
                // 0.4 gives 102.
                paint.setAlpha((int)(255 * highlightstyle.getAlpha()));
                paint.setStyle(Paint.Style.FILL);
                tmpRect.left -= highlightstyle.getOffset();
                tmpRect.top -= highlightstyle.getOffset();
                tmpRect.right += highlightstyle.getOffset();
                tmpRect.bottom += highlightstyle.getOffset();
                // A negative inset enlarges the rect by visibleOffset on every side.
                tmpRect.inset(-visibleOffset, -visibleOffset);
                canvas.drawRect(tmpRect, paint);

                // draw rect border
                if (highlightstyle.getSelectedColor() != null) {
                    paint.setColor(highlightstyle.getSelectedColor());
                    paint.setAlpha((int) (255 * highlightstyle.getAlpha()));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(highlightstyle.getLineWidth());
                    canvas.drawRect(tmpRect, paint);
                }
            }
        }
    }

    public TileGrid getTileLayer(float layerZoom) {
        TileGrid grid = tileLayers.get(layerZoom);
        if (grid == null) {
            // The layer covers pageBounds scaled by the zoom, so pageBounds must be set first or
            // this throws.
            grid = new TileGrid(this, layerZoom, layerZoom * pageBounds.width(), layerZoom * pageBounds.height(), renderDpi);
            tileLayers.put(layerZoom, grid);
            sortedTiles.add(grid);

            // set up to receive completion signals from all the tiles for this zoom level
            for (PdfTile pdfTile : grid) {
                pdfTile.addVisibilityListener(onTileLoaded);
                pdfTile.addAnimationListener(onTileChanged);
            }
        }
        return grid;
    }

    public Constants.Rect getVisibleRect() {
        viewRect.origin.x = -scrollOffset.x;
        viewRect.origin.y = -scrollOffset.y;

        // Display size is read once and cached; later size changes are not picked up.
        if (displaySize == null) {
            displaySize = DeviceUtils.getDisplaySize(view.getContext());
        }

        viewRect.size.width = displaySize.x;
        viewRect.size.height = displaySize.y;
        return viewRect;
    }

    /**
     * Whether the tile lies within the visible column and row range.
     */
    boolean isTileInRange(PdfTile tile) {
        return tile.column >= minCol && tile.column <= maxCol
                && tile.row >= minRow && tile.row <= maxRow;
    }

    // cached display size
    private Point displaySize = null;

    /**
     * The following is a list of search result hits.
     */
    private List<com.zaltero.sdk.common.fxcrt.RectF> searchHits;

    /**
     * Find the specified text string and highlight instances in the PDF document.
     *
     * @param text  text to be searched
     */
    public void setSearchText(final String text) {
        // An empty query clears the hits and redraws right away, with no background search.
        if (TextUtils.isEmpty(text)) {
            if (searchHits != null)
                searchHits.clear();
            notifyTilesChanged();
        } else {
            Task<Object, List<com.zaltero.sdk.common.fxcrt.RectF>> task = new Task<Object, List<com.zaltero.sdk.common.fxcrt.RectF>>(null) {
                @Override
                public List<com.zaltero.sdk.common.fxcrt.RectF> doInBackground() {
                    List<com.zaltero.sdk.common.fxcrt.RectF> result = null;
                    try {
                        result = PdfUtils.searchText(filePath, pageNumber, text);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return result;
                }

                @Override
                public void postExecute(List<com.zaltero.sdk.common.fxcrt.RectF> result) {
                    // A failed search keeps the previous hits but still triggers a redraw.
                    if (result != null) {
                        searchHits = result;
                    }
                    notifyTilesChanged();
                }
            };
            task.execute();
        }
    }

    /**
     * Update the tile map at the given zoom level to show the current set of tiles.
     */
    @SuppressLint("NewApi")
    public void renderLayer(float layerZoom) {
        try {
            if (pdfLoaded) {
                // A layer is only created when none is current; setZoom decides which layer that
                // is.
                if (currentTileLayer == null)
                    currentTileLayer = getTileLayer(layerZoom);

                if (currentTileLayer != null)
                    currentTileLayer.updateRenders();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            for (Map.Entry<Float, TileGrid> entry : tileLayers.entrySet()) {
                entry.getValue().recycleAll();
            }
            TileRenderer.trimBitmapCache();
        }
    }

    /**
     * Start rendering the tiles of the given zoom level that intersect the given rect
     * and are not visible yet.
     */
    public void loadVisibleTiles(float tileZoom, Constants.Rect pageRect) {
        try {
            if (pdfLoaded) {
                TileGrid grid = getTileLayer(tileZoom);
                // All rows are assumed to have as many columns as row 0.
                for (int row = 0; row < grid.tiles.length; row++) {
                    for (int col = 0; col < grid.tiles[0].length; col++) {
                        PdfTile tile = grid.tiles[row][col];
                        if (!tile.isVisible() && tile.intersects(pageRect)) {
                            tile.startRender();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            for (Map.Entry<Float, TileGrid> entry : tileLayers.entrySet()) {
                entry.getValue().recycleAll();
            }
            TileRenderer.trimBitmapCache();
        }
    }


    public void clearAllTiles() {
        for (Map.Entry<Float, TileGrid> entry : tileLayers.entrySet()) {
            entry.getValue().recycleAll();
        }
        TileRenderer.trimBitmapCache();
    }

    /**
     * Update the current zoom ratio and select the tile layer based on the
     * given <code>tileZoom</code>. If the tile layer has not been created,
     * a null layer is saved.
     */
    public void setZoom(float zoom, float tileZoom) {
        zoomLevel = zoom;
        // Switching zoom recycles the old layer's bitmaps. The new layer may be null when none was
        // created yet; renderLayer then creates it.
        if (this.tileZoom != tileZoom || currentTileLayer == null) {
            this.tileZoom = tileZoom;
            if (currentTileLayer != null) {
                currentTileLayer.recycleAll();
            }
            currentTileLayer = tileLayers.get(this.tileZoom);
        }
    }

    /**
     * Both methods clear the whole shared bitmap pool, which affects every renderer.
     */
    public static void releaseBitmapCache() {
        BitmapPool.getInstance().clear();
    }

    public static void trimBitmapCache() {
        BitmapPool.getInstance().clear();
    }

    // index of the page shown
    int pageIndex;
    public void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * PDF Bounds of the document page displayed in this tile.
     */
    public RectF getPageBounds() {
        return pageBounds;
    }

    /**
     * @return The page size for the PDF document wrapped in this object.
     */
    public Constants.Size getPageSize() {
        return pageSize;
    }

    /**
     * Listeners notified when the tiles change.
     */
    private final EventNotifier observers;
    public void addTileListener(EventCallback<Void> callback) {
        observers.addListener(callback);
    }

    public void notifyTilesChanged() {
        observers.notifyListeners(this, null);
    }

    public void removeTileListener(EventCallback<Void> callback) {
        observers.removeListener(callback);
    }
}
