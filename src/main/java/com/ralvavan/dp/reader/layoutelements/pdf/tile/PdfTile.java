/*
 * Holds one square tile of a rendered PDF page: its row and column in the TileGrid, a pooled
 * bitmap filled by a TileRenderTask, and the rectangle where that bitmap is drawn at the owner's
 * current zoom. startRender takes a bitmap and launches the task. When the task finishes it calls
 * setVisible, which starts a 0 to 255 fade whose values become alpha and fire the animation
 * listeners. recycle cancels the task and returns the bitmap to the pool. The screen rectangle is
 * cached in tileRect and rebuilt only when the owner's zoomLevel changes.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.AnimationMultiple;

import java.util.concurrent.atomic.AtomicLong;

import app.events.EventCallback;
import app.events.EventNotifier;
import app.pdf.BitmapPool;

public class PdfTile {


    boolean visible;
    /**
     * TileGrid sets this to the distance of the tile's centre from the page origin; recycle puts
     * it back to -1 and nothing here restores it.
     */
    int renderIndex = -1;

    public long lastUpdateTime;

    private static AtomicLong idCounter = new AtomicLong(0);

    private final EventNotifier visibilityListeners = new EventNotifier<>();
    private final EventNotifier animationListeners = new EventNotifier<>();

    TileRenderTask renderTask;

    TileGrid grid;

    int row;
    int column;

    int tileSize;

    boolean released;

    float currentScale;

    Bitmap bitmap;
    RectF bounds;
    float scale;

    float lastZoom;

    /**
     * Fade level from 0 to 255, driven by the animation; draw multiplies it by the caller's alpha.
     */
    int alpha = 0;

    private final Rect tileRect = new Rect();

    long lastDrawTime;

    private final AnimationMultiple animation;

    long id = idCounter.incrementAndGet() + 1;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PdfTile() {
        setPaintQuality(true);
        animation = new AnimationMultiple();
        animation.addAnimationMultipleListener(new AnimationMultiple.OnAnimationMultipleChangedListener() {

            @Override
            public void onAnimationMultipleChanged(Object sender, float[] values) {
                alpha = ((int) values[0]);
                notifyAnimationChanged();
            }
        });
    }

    private void updateRect() {
        // An empty tileRect means no layout has happened yet, so the first call always lays out
        // even when lastZoom already matches.
        if (lastZoom != grid.owner.zoomLevel || tileRect.isEmpty()) {
            lastZoom = grid.owner.zoomLevel;
            currentScale = computeTileSize();
            layoutRect(currentScale, tileRect);
        }
    }

    private float computeTileSize() {
        final TileRenderer tv = grid.owner;
        float fitRatio = tv.fitRatio;
        float zoom = lastZoom * fitRatio;
        // Screen size of one tile: the owner's zoom times fitRatio gives the display scale, which
        // is divided by the scale the tile was rendered at. For example zoom 2, fitRatio 1, scale
        // 4 and tileSize 256 give 128, so the bitmap is drawn at half size.
        return (zoom / scale) * tileSize;
    }

    private void setPaintQuality(boolean highQuality) {
        if (highQuality) {
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        } else {
            paint.setAntiAlias(false);
            paint.setDither(false);
            paint.setFilterBitmap(false);
        }
    }

    public void cancelRender() {
        if (renderTask != null) {
            renderTask.cancel();
        }
    }

    public void draw(Canvas canvas, boolean highQuality, float alpha) {
        if (canvas == null) {
            return;
        }
        TileRenderer tv = grid.owner;

        if (bitmap != null) {
            // startRender assigns the bitmap before rendering starts, so this check keeps a tile
            // hidden until its task has finished and set it visible.
            if (!visible) return;

            updateRect();
            // With a fade level of 128 and a caller alpha of 0.5, the paint alpha is 64.
            paint.setAlpha((int) (this.alpha * alpha));
            canvas.drawBitmap(bitmap, null, tileRect, paint);
            lastDrawTime = System.currentTimeMillis();
        }
    }

    public void layoutRect(float tileSize, Rect dest) {
        // Edges are truncated to int. For example column 2 and row 1 at size 128 give left 256,
        // top 128, right 384 and bottom 256.
        dest.left = (int) (column * tileSize);
        dest.top = (int) (row * tileSize);
        dest.right = (int) (column * tileSize + tileSize);
        dest.bottom = (int) (row * tileSize + tileSize);
    }

    public boolean intersects(Constants.Rect bounds) {
        updateRect();

        double computeTileSize = currentScale;

        // Converts the rectangle into the range of tile indices it covers, with right and bottom
        // exclusive after adding one. A rectangle at x 300 with width 200 and a tile size of 128
        // gives columns 2 up to 4, so only columns 2 and 3 match.
        int left = (int) (bounds.origin.x / computeTileSize);
        int top = (int) (bounds.origin.y / computeTileSize);
        int right = (int) ((bounds.origin.x + bounds.size.width) / computeTileSize + 1);
        int bottom = (int) ((bounds.origin.y + bounds.size.height) / computeTileSize + 1);

        if (column >= left && column < right && row >= top && row < bottom) {
            return true;
        }

        return false;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            // The same 0 to 255 fade starts whether the tile is being shown or hidden.
            animation.startAnimation(0, 255, 500);
            notifyVisibilityChanged();
        }
    }

    public boolean isInViewport() {
        updateRect();
        return intersects(grid.owner.getVisibleRect());
    }

    @SuppressLint("NewApi")
    public void startRender() {
        // A visible tile is already rendered, and a non-null task means one is running or was
        // created without a bitmap. Either way nothing new starts until recycle clears renderTask.
        if (visible || renderTask != null) {
            return;
        }
        bitmap = BitmapPool.getInstance().acquire();

        // When the pool has no bitmap, a new tileSize square ARGB_8888 bitmap is made; running out
        // of memory leaves bitmap null.
        if (bitmap == null) {
            try {
                bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        // The task is stored even when no bitmap was obtained, but it only runs with one, so a
        // failed allocation blocks later attempts until recycle.
        renderTask = new TileRenderTask(this);

        if (bitmap != null) {
            renderTask.execute();
        }
    }

    public void recycle() {
        // Cancelling first lets the task's cancellation checks stop it before its bitmap goes back
        // to the pool.
        cancelRender();
        if (bitmap != null) {
            BitmapPool.getInstance().release(bitmap);
        }
        bitmap = null;
        if (isVisible()) {
            setVisible(false);
        }
        renderTask = null;
        lastDrawTime = 0;
        renderIndex = -1;
        alpha = 0;
        // Stopping the animation last also halts the fade that setVisible(false) just started.
        animation.stopAnimation();
    }


    protected void notifyAnimationChanged() {
        animationListeners.notifyListeners(this, null);
    }

    public void notifyVisibilityChanged() {
        visibilityListeners.notifyListeners(this, null);
    }

    public boolean isVisible() {
        return visible;
    }


    public void addAnimationListener(EventCallback<Void> listener) {
        animationListeners.addListener(listener);
    }

    public void addVisibilityListener(EventCallback<Void> listener) {
        visibilityListeners.addListener(listener);
    }


}
