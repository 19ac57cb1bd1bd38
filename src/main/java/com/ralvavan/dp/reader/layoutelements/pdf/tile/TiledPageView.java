/*
 * Shows one PDF page as rendered tiles once zoom passes 1.2. It uses a TileRenderer that
 * setDataSource creates and that becomes the tiles field only when its document finishes loading.
 * scrollBy feeds scale changes into updateScale, which rounds the fit scale up to thirds of the
 * first scale seen and snaps it to precomputed steps before handing it to the renderer. Rendering
 * after a scale change is debounced through rescaleTask on the handler. Tile requests that arrive
 * while deferred, before loading or at low zoom are kept in pendingRect and replayed by
 * refreshTiles.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;

import app.events.EventCallback;
import app.index.ZaveIndex;

public class TiledPageView extends AbstractTileView {

    private TileRenderer tiles;

    private TileRenderer pendingTiles;
    boolean paused;

    /**
     * Passed to each TileRenderer that setDataSource creates.
     */
    private static int renderDpi = 320;
    private boolean tilesPrepared;
    private final Handler handler;
    private boolean deferred;
    private Constants.Rect pendingRect;

    private final NavigableSet<Float> zoomSteps
            = new ConcurrentSkipListSet<Float>();
    private float zoom;
    private float offsetX, offsetY;

    protected Rect tempRect = new Rect();

    Rect previousVisibleRect = new Rect();
    Rect visibleRect = new Rect();
    private HighlightStyle overlay;

    private boolean pinned;
    AnimationMultiple animator = new AnimationMultiple();

    private Float firstScale = null;
    private float maxZoom = Float.MAX_VALUE;
    private boolean suspended;
    private AbstractTileView.TileViewLoadListener loadListener;
    private float previousScale = 0;
    private float targetScale;
    private float scale = 1;
    private float fitScale;
    private LEPDFDescription description;

    private void snapScale(){
        // Both quantizeScale calls below get the same input, so newDistance is 0 and targetScale
        // ends as newSnap whether or not previousScale differs.
        previousScale = targetScale;
        float newSnap = quantizeScale(fitScale, true);
        targetScale = quantizeScale(fitScale, true);
        float newDistance = Math.abs(targetScale - newSnap);
        float oldDistance = Math.abs(targetScale - previousScale);
        if (newDistance < oldDistance || previousScale == 0) {
            targetScale = newSnap;
        } else {
            targetScale = previousScale;
        }
    }

    private float initialScale = 0;
    private void updateScale() {
        if (tiles == null || tiles.getPageBounds().isEmpty()) {
            return;
        }
        if (!firstScaleSet) {
            // Set once, on the first update with a loaded renderer. For example a view width of
            // 1080, zoom 1 and page width 540 give 2, and every later quantizing step is measured
            // against it.
            firstScale = getWidth() / zoom / tiles.getPageBounds().width();
            firstScaleSet = true;
            if(firstScale == 0 && EngineConfig.DEBUG){
                throw new RuntimeException("FirstScale is 0");
            }
        }
        // Scale that fits the page width to the view width.
        fitScale = getWidth() / tiles.getPageBounds().width();
        snapScale();

        if (tiles != null) {
            tiles.setZoom(scale, targetScale);
        }
    }

    // Rounds the scale up to a third of the first scale, capped by the max zoom and snapped to the precomputed steps
    private float quantizeScale(float scale, boolean adjust) {
        float step = 3;

        if (!tilesPrepared && adjust) {
            // The first adjusted call fills zoomSteps with quantized multiples of firstScale, in
            // thirds, up to just below 10. The inner calls pass false, so they neither re-enter
            // this block nor snap.
            for (float i = 0f; i < 10f; i += 1f/3f) {
                zoomSteps.add(quantizeScale(firstScale * i ,false));
            }
            tilesPrepared = true;
        }

        float base = (scale/firstScale);
        float power = ceilToStep(base, step);
        // Ratios up to 1 keep firstScale. Above that, the result is firstScale times the ratio
        // rounded up to a third: with firstScale 2 and scale 3 the ratio 1.5 becomes 5/3, giving
        // about 3.33.
        float floatScale = base <= 1 ? firstScale : scale * power / base;

        if (floatScale > maxZoom * firstScale){
            floatScale = maxZoom * firstScale;
        }


        // Truncates to one decimal, so 3.33 becomes 3.3, before the optional snap down to the
        // largest precomputed step not above it.
        floatScale = ((int)(floatScale * 10)) / 10f;

        if (adjust) {
            Float floor = zoomSteps.floor(floatScale);
            if (floor != null) floatScale = floor;
        }

        return floatScale;
    }


    public void notifyTilesLoaded() {
        if (loadListener != null) {
            loadListener.onTilesLoaded(this);
        }
    }

    protected void refreshTiles() {
        updateScale();
        if (tiles != null) {
            tiles.updateScreenLocation();
            // Rendering waits while suspended, during the scroll debounce and at zoom 1.2 or
            // below. A rect stored by renderTiles is replayed once and then cleared.
            if (!suspended && !this.deferred && this.zoom > 1.2) {
                float targetZoom = targetScale;
                TileRenderer renderer = this.tiles;
                renderer.renderLayer(targetZoom);
                if (pendingRect != null) {
                    tiles.loadVisibleTiles(targetZoom, pendingRect);
                    pendingRect = null;
                }
            }
        }
    }

    @Override
    public void setTilesEnabled(boolean enabled) {
        if (this.paused != enabled) {
            // The flag is stored in paused, which onDraw passes on to drawTiles.
            this.paused = enabled;
        }
    }

    @Override
    public void release() {
        super.release();

        if (pendingTiles != null) {
            // pendingTiles holds the renderer from the moment it is created, so this also covers
            // one that is still loading.
            pendingTiles.clearAllTiles();
        }
    }

    @Override
    public void setDocumentPassword(String password) {
        if (tiles != null) {
            tiles.setSearchText(password);
            if (!TextUtils.isEmpty(password)) {
                // The animator auto-reverses, so animScale rises from 1 to 5 and back, scaling the
                // highlights drawn in onDraw.
                animator.startAnimation(1, 5, 300);
            }
        }
    }

    @Override
    public void setPageMatrix(double a, double b, double c, double d, double e, double f) {
        super.setPageMatrix(a, b, c, d, e, f);

        // Once set, scaling stays true until clearTiles, and onDraw skips the tiles in the
        // meantime.
        if (Math.abs(f-e) > 0.5){
            scaling = true;
        }
    }

    private boolean scaling;


    @Override
    protected void onDraw(Canvas canvas) {
        // At zoom 1.2 or below no tiles are drawn, and the load listener is told the tiles are
        // loaded on every draw.
        if (this.zoom > 1.2) {
            if (this.tiles != null && !scaling) {
                tiles.drawTiles(canvas, paused, 1.f);
            }
        } else {
            notifyTilesLoaded();
        }
        if (tiles != null) {
            // Highlights are drawn at any zoom once a renderer exists, before the superclass
            // content.
            tiles.drawHighlights(canvas, overlay, animScale);
        }

        super.onDraw(canvas);
    }

    @Override
    public void renderTiles(float scale, Constants.Rect rect) {
        if (deferred || tiles == null || !(this.zoom > 1.2)) {
            // Kept for refreshTiles to load once rendering is allowed; a newer call replaces an
            // older rect.
            pendingRect = rect;
        } else {
            updateScale();
            tiles.loadVisibleTiles(targetScale, rect);
        }
    }

    private final EventCallback<Void> invalidateListener = new EventCallback<Void>() {

        @Override
        public void onEvent(Object sender, Void data) {
            if (!suspended) {
                invalidate();
            }
        }
    };


    public TiledPageView(Context context) {
        super(context);
        // Handler on which rescaleTask is posted and removed for the scale debounce.
        handler = SafeHandler.getInstance().createHandler();

        animator.setAutoReversed(true);
        animator.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

            @Override
            public void onAnimationMultipleChanged(Object sender, float[] values) {
                animScale = values[0];
                // postInvalidate lets animation updates request a redraw from any thread.
                postInvalidate();
            }

            @Override
            public void onAnimationMultipleStopped(Object sender) {
            }

            @Override
            public void onAnimationMultipleStarted(Object sender) {
            }

            @Override
            public void onAnimationMultipleEnded(Object sender) {
            }
        });
    }

    @Override
    public void setDataSource(LEPDFDescription description) {
        this.description = description;

        if (pendingTiles != null) {
            pendingTiles.removeTileListener(invalidateListener);
            pendingTiles.destroy();
            // tiles stays null until the new renderer reports its document loaded, so draws and
            // tile requests in between see no renderer.
            tiles = null;
        }

        pendingTiles = new TileRenderer(this, description.getFileSource().getAbsoluteFilePath(),
                description.getPageIndex(), this.description.getSrcRect(), renderDpi, this.description.getPdfPageSize(), new TileRenderer.OnDocumentLoadedListener() {
            @Override
            public void onDocumentLoaded(TileRenderer view) {
                try {

                    tiles = view;
                    // The size from scaleBy and the background from setTileBackroundColor,
                    // recorded before loading finished, are applied here.
                    tiles.setViewSize(offsetX, offsetY);
                    tiles.setPageIndex(tileBackground);
                    tiles.addTileListener(invalidateListener);
                    TiledPageView.this.description.setPdfPageSize(tiles.getPageSize());
                    overlay = TiledPageView.this.description.getSectionModel().getReadingPreferences().getHighlightStyle();
                    // An active search query is reapplied to the newly loaded page.
                    if (!TextUtils.isEmpty(ZaveIndex.getSearchQuery())) {
                        setDocumentPassword(ZaveIndex.getSearchQuery());
                    }
                    refreshTiles();
                } catch (Exception ex){
                    ex.printStackTrace();
                    // A failure during setup leaves the view without a renderer.
                    tiles = null;
                }

            }
        });
    }


    @Override
    public void setMaxTilingZoom(float maxZoom) {
        if (Float.isInfinite(maxZoom) || Float.isNaN(maxZoom)) {
            // Infinite or NaN limits fall back to 2.
            this.maxZoom = 2.f;
        } else {
            this.maxZoom = maxZoom;
        }

    }

    @Override
    public void setVisibleRect(Rect rect) {
        if (tiles != null) {
            // The rect history is only kept while a renderer exists; the view redraws either way.
            refreshTiles();
            previousVisibleRect.set(visibleRect);
            visibleRect.set(rect);
        }
        invalidate();
    }

    @Override
    public void clearTiles() {
        // Lets onDraw draw tiles again after setPageMatrix has flagged scaling.
        scaling = false;
        invalidate();
    }

    private boolean firstScaleSet = false;

    @Override
    public void scrollBy(float scale, float zoom) {
        if(initialScale == 0){
            // Captures the first nonzero scale; a zero argument leaves it for a later call to
            // capture.
            initialScale = scale;
        }
        this.zoom = zoom;
        if (this.scale != scale) {
            this.scale = scale;
            updateScale();
            if (this.zoom > 1.2 && this.tiles != null) {
                // Each scale change at high zoom pushes the render back by 200 on the handler, so
                // the tiles render once the changes stop. Until then, deferred makes refreshTiles
                // skip rendering and renderTiles store its rect.
                deferred = true;
                handler.removeCallbacks(rescaleTask);
                handler.postDelayed(rescaleTask, 200);
            }
        }
    }

    @Override
    public void scaleBy(float newWidth, float newHeight) {
        this.offsetX = newWidth;
        this.offsetY = newHeight;
        TileRenderer tiles = this.tiles;
        // The size is also kept in offsetX and offsetY for a renderer that is still loading.
        if (tiles != null) {
            tiles.setViewSize(newWidth, newHeight);
        }
    }

    @Override
    public void cancelTasks() {
        // Destroys the renderer, trims the shared bitmap cache and drops both references, so
        // nothing draws from it afterwards.
        if (pendingTiles != null) {
            pendingTiles.removeTileListener(invalidateListener);
            pendingTiles.destroy();
            TileRenderer.trimBitmapCache();
            tiles = null;
            pendingTiles = null;
        }
    }

    private final Runnable rescaleTask = new Runnable() {

        @Override
        public void run() {
            try {
                // Clearing deferred first lets refreshTiles render and replay any stored rect.
                // Errors are printed, so the handler keeps running.
                deferred = false;
                refreshTiles();
                invalidate();
            } catch(OutOfMemoryError ex){
                ex.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };
    private int tileBackground = 0;

    public static float ceilToStep(float value, float step) {
        // Rounds up to the next multiple of 1/step. For example ceilToStep(1.5, 3) is ceil(4.5)/3
        // = 5/3, while 1.0 stays 1.0.
        value = (float) (Math.ceil(value * step) / step);
        return value;
    }

    @Override
    public void recycle() {
        // Recycling here only notifies the load listener.
        notifyTilesLoaded();
    }

    private float animScale = 1;

    @Override
    public void setPaused(boolean paused) {
        pinned = paused;
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning true tells the framework it need not redirect this view into an offscreen
        // buffer for alpha.
        return true;
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setOnTilesLoadedListener(AbstractTileView.TileViewLoadListener l) {
        this.loadListener = l;
    }

    @Override
    public void setTileBackroundColor(int tileBackground) {
        // Only read when a renderer finishes loading, so a change made after that takes effect
        // with the next data source.
        this.tileBackground = tileBackground;
    }

}
