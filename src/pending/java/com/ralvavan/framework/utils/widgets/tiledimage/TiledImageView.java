/*
 * A zoomable, pannable Android view that draws a large image as grids of bitmap tiles at several
 * scales, over a preview drawable loaded through a Fresco DraweeHolder. Setting an adapter builds
 * a TreeMap of TileLevel objects keyed by scale. Each transform change (translate, zoomBy,
 * setTransform, animations) picks the level nearest the effective scale and recomputes which tiles
 * fall in the viewport. Missing tiles are decoded by an executor with at most one worker, fed by a
 * priority queue ordered by distance to the visible center, and the results are posted back to the
 * UI thread. onDraw layers the preview, the previous level and the current level under the shared
 * transform matrix.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;

import app.tiling.TileCache;
import app.tiling.TileMath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import evaluators.MatrixEvaluator;
import listeners.ImageLoadListener;
import pipeline.DraweeControllers;

/**
 * A view that displays a tiled image.
 */
public class TiledImageView extends View
{
    public static final String TAG = TiledImageView.class.getSimpleName();

    /**
     * Returns the adapter associated with this view. May be null.
     */
    public TiledImageAdapter getAdapter()
    {
        return this.adapter;
    }

    /**
     * Returns scale type of the image if pinned. If <code>null</code>, the image is not pinned to
     * the view's bounds.
     */
    public Matrix.ScaleToFit getScaleToFit()
    {
        return this.scaleToFit;
    }

    /**
     * Get the transformation matrix used to scale and translate the image.
     */
    public Matrix getTransform()
    {
        return this.transform;
    }

    /**
     * Helper class to load and cache bitmaps.
     */
    class TileLoader implements Runnable, Comparable<TileLoader>
    {

        /**
         * Column and row index both into the level's tile grid and into its tile source.
         */
        int column, row;

        Tile tile;

        TileLevel level;

        /**
         * Initializes the loader.
         */
        public TileLoader(int column, int row, Tile tile, TileLevel level)
        {
            super();
            this.column = column;
            this.row = row;
            this.tile = tile;
            this.level = level;
        }

        /**
         * Loads the image in a background thread.
         */
        public void run()
        {
            System.currentTimeMillis();

            // Runs on the executor's worker thread, so the decode stays off the UI thread; the
            // tile fields are only touched later, inside the posted Runnable.
            final Bitmap bitmap = this.level.tileSource.getBitmap(this.column, this.row);

            // Hands the bitmap over to the ui thread and invalidates the tile's area
            post(new Runnable()
            {
                public void run()
                {
                    // Clearing the loader on the UI thread lets loadTile and ensureTiles queue
                    // this tile again if the bitmap below is discarded.
                    tile.loader = null;

                    // The bitmap is kept only if the level is still running or is the current one;
                    // a result for a paused, non-current level is dropped and never stored in the
                    // tile.
                    if (!level.paused || level == currentLevel)
                    {
                        tile.bitmap = bitmap;

                        // Tile bounds are in the level's own coordinates: mapping through
                        // scaleMatrix gives image coordinates, and transform then gives view
                        // pixels, so only the tile's screen area is redrawn.
                        tempBounds.set(tile.bounds);
                        level.scaleMatrix.mapRect(tempBounds);
                        transform.mapRect(tempBounds);
                        invalidate((int) tempBounds.left, (int) tempBounds.top, (int) tempBounds.right, (int) tempBounds.bottom);
                    }
                }

            });

        }

        /**
         * Sorts by distance to center.
         */
        public int compareTo(TileLoader obj)
        {
            TileLoader other = obj;
            // Each loader measures against its own level's visibleRect at compare time, so queue
            // order follows the viewport as it moves. The difference is truncated to int:
            // distances 10.7 and 10.2 give (int) 0.5 = 0, so they compare equal.
            return (int) (this.tile.distanceTo(this.level.visibleRect) - other.tile.distanceTo(other.level.visibleRect));
        }
    }

    /**
     * Implements the priority blocking queue.
     */
    protected final BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<Runnable>();

    /**
     * Created in setAdapter and null before it; loadTile and cancelLoader use it, so levels must
     * not load tiles before an adapter is set.
     */
    protected ThreadPoolExecutor executor;

    protected TiledImageAdapter adapter;

    /**
     * Maps image coordinates to view pixels; selectLevel, TileLevel.updateVisibleRect and onDraw
     * all read it, and setTransform copies into it rather than replacing it.
     */
    protected Matrix transform = new Matrix();

    /**
     * Defines the size of the tiles to be loaded. This is the width and height
     * of the bitmaps loaded for each tile. Default is 256.
     */
    protected int tileSize = 256;

    /**
     * Specifies whether tiling is enabled at all. Default is true.
     */
    protected boolean tilingEnabled = true;

    /**
     * Defines the zoom factor between levels. Default is 2.0.
     */
    protected float zoomStep = 2;

    /**
     * When non-null, onLayout and applyScaleToFit refit imageBounds into viewBounds using this
     * mode.
     */
    protected Matrix.ScaleToFit scaleToFit = null;

    /**
     * Specifies the imageScale to the current view (image highest resolution divide view widths).
     * Set when image is set.
     */
    protected float imageScale = -1;

    /**
     * The previous level is still drawn under the current one until the current level has every
     * visible tile and no animation runs.
     */
    protected TileLevel currentLevel = null, previousLevel = null;

    /**
     * Keyed by absolute scale so findLevelForScale can use floorKey and ceilingKey; iteration
     * order is ascending scale.
     */
    protected TreeMap<Float, TileLevel> levels = new TreeMap<Float, TileLevel>();

    /**
     * imageBounds is computed in buildLevels in image coordinates; viewBounds is set in onLayout
     * to the view's own size with origin 0,0.
     */
    protected RectF imageBounds = new RectF(), viewBounds = new RectF();

    /**
     * True while a matrix animation runs; setTransform then skips level selection, and onDraw
     * keeps the preview and the previous level on screen.
     */
    protected boolean animating = false;

    protected boolean pending = false;

    /**
     * Scratch rectangle reused by loader callbacks on the UI thread to avoid an allocation per
     * finished tile.
     */
    protected RectF tempBounds = new RectF();

    /**
     * Density of this view.
     */
    protected float density = getResources().getDisplayMetrics().density;

    /**
     * Scratch matrix written by each computeFitMatrix call for the image-to-view step.
     */
    protected Matrix fitMatrix = new Matrix();

    /**
     * Temporary array to hold the current {@link android.graphics.Matrix#getValues(float[])}.
     * Used to prevent unnecessary allocations.
     */
    protected float[] matrixValues = new float[9];

    /**
     * Holds the preview image's drawable hierarchy; attach and detach calls mirror the view's
     * window lifecycle.
     */
    protected DraweeHolder<GenericDraweeHierarchy> draweeHolder;

    /**
     * Bitmap filtering smooths tiles drawn scaled up or down by the level and view matrices.
     */
    private Paint bitmapPaint = new Paint()
    {
        {
            setFilterBitmap(true);
        }
    };

    @SuppressWarnings("unused")
    private Paint textPaint = new TextPaint()
    {
        {
            setTextSize(32);
        }
    };

    /**
     * Constructs a new map view with the given context.
     */
    public TiledImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Selects the current zoom level.
     */
    private void selectLevel()
    {
        // Checks if a level exists
        // (useful in early initialization stage)
        if (this.levels.isEmpty())
            return;

        // Computes current scale
        this.transform.getValues(this.matrixValues);
        // Only the scale entries are read, and the smaller one wins. Example: scale 0.5 with
        // density 2 gives absoluteScale 1.0, which is then matched against level keys.
        float targetScale = Math.min(this.matrixValues[Matrix.MSCALE_X], this.matrixValues[Matrix.MSCALE_Y]);

        float absoluteScale = targetScale * density;

        TileLevel l = findLevelForScale(absoluteScale);

        // With no current level, a level is picked only once the scale exceeds the smallest key;
        // below that key, both levels are recycled and only the preview draws. Otherwise the level
        // is switched when the nearest one differs. Example with keys 0.98, 1.96, 3.92, 7.84: 2.5
        // has floor distance 0.54 and ceiling distance 1.42, so 1.96 is chosen.
        if (this.currentLevel == null && absoluteScale > this.levels.firstKey())
        {
            this.currentLevel = l;
            this.currentLevel.resume();
        } else if (this.currentLevel != null && absoluteScale < this.levels.firstKey())
        {
            recycleLevels();
        } else if (currentLevel != null && absoluteScale > currentLevel.tileSource.getScale())
        {
            if (l != this.currentLevel)
            {
                setCurrentLevel(l, true);
            }
        } else if (currentLevel != null && absoluteScale < currentLevel.tileSource.getScale())
        {
            if (l != this.currentLevel)
            {
                setCurrentLevel(l, true);
            }
        }

        // Runs in every case, so the visible tile range is recomputed even when the level did not
        // change.
        updateCurrentLevel(true);

        invalidate();
    }

    /**
     * Recycles the current and previous levels.
     */
    private void recycleLevels()
    {
        // Afterwards both fields are null, so onDraw draws only the preview until selectLevel
        // picks a level again.
        if (this.previousLevel != null)
        {
            this.previousLevel.recycle();
            this.previousLevel = null;
        }

        if (this.currentLevel != null)
        {
            this.currentLevel.recycle();
            this.currentLevel = null;
        }
    }

    /**
     * Makes the given level the current one; the former current level becomes the previous one.
     */
    private void setCurrentLevel(TileLevel level, boolean resume)
    {
        // Returning early keeps a level from becoming its own previous level.
        if (this.currentLevel == level)
            return;

        // The outgoing previous level gives its bitmaps back to its tile source and loses its
        // loaders before it is replaced.
        if (this.previousLevel != null)
        {
            this.previousLevel.recycle();
        }

        TileLevel oldLevel = this.currentLevel;
        this.previousLevel = oldLevel;
        this.currentLevel = level;

        if (oldLevel != null)
        {
            // Pausing cancels the old level's queued loads but keeps its bitmaps, so onDraw can
            // still show it under the new level.
            oldLevel.pause();
        }

        // animateMatrix passes false, so the new level loads only the tiles for the end matrix
        // until the animation ends and resumes it.
        if (resume)
        {
            this.currentLevel.resume();
        }

        if (this.previousLevel == this.currentLevel)
        {
            throw new RuntimeException("No. No. No, no, no. NO! NOOOOOO!");
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable)
    {
        super.invalidateDrawable(drawable);
        // The preview is drawn through transform, so the whole view is invalidated rather than
        // only the drawable's own bounds.
        invalidate();
    }

    /**
     * Sets the current scale and translation to fit the given object.
     */
    public void fitToRect(RectF src, Matrix.ScaleToFit scaleToFit)
    {
        // Overwrites the current transform directly, then lets selectLevel pick the level for the
        // new scale and update tiles.
        computeFitMatrix(this.transform, src, scaleToFit);
        selectLevel();
        invalidate();
    }

    public void applyScaleToFit(boolean animated)
    {
        // Nothing happens without a fit mode or an adapter, since imageBounds is only meaningful
        // after buildLevels.
        if (this.scaleToFit == null || this.adapter == null)
            return;

        if (animated)
        {
            // The animated path computes the fitted target into a new matrix and animates to it
            // over 250 ms at constant speed.
            Matrix toAppMat = new Matrix();
            computeFitMatrix(toAppMat, imageBounds, scaleToFit);

            animateTo(toAppMat, new LinearInterpolator(), 250);
            return;
        }

        fitToRect(imageBounds, scaleToFit);
    }

    /**
     * <p>
     * Computes a matrix that fits the given source bounds to the bounds of the image and then the bounds of the image to the bounds of the view.
     * </p>
     */
    public void computeFitMatrix(Matrix outMatrix, RectF src, Matrix.ScaleToFit scaleToFit)
    {
        // Two steps: src is fitted into imageBounds, then imageBounds into viewBounds. With src
        // equal to imageBounds the first step is identity; imageBounds 2000x1000 in a 1000x1000
        // view with CENTER gives scale 0.5 and a vertical offset of 250.
        this.fitMatrix.setRectToRect(imageBounds, viewBounds, scaleToFit);
        outMatrix.setRectToRect(src, imageBounds, scaleToFit);
        outMatrix.postConcat(this.fitMatrix);
    }

    /**
     * Returns the level whose scale is closest to the given imageScale.
     */
    protected TileLevel findLevelForScale(float targetScale)
    {
        // Checks if a level exists
        // (useful in early initialization stage)
        if (this.levels.isEmpty())
            return null;

        // floorKey and ceilingKey give the nearest keys below and above; a missing side keeps
        // distance Float.MAX_VALUE so the other side wins.
        Float floor = this.levels.floorKey(targetScale);
        Float ceiling = this.levels.ceilingKey(targetScale);

        float floorDist = Float.MAX_VALUE, ceilingDist = Float.MAX_VALUE;

        if (floor != null)
            floorDist = targetScale - floor;

        if (ceiling != null)
            ceilingDist = ceiling - targetScale;

        float delta = Math.min(ceilingDist, floorDist);
        // On a tie the floor key wins, because delta is compared with floorDist first.
        Float largest = (delta == floorDist) ? floor : ceiling;
        return this.levels.get(largest);
    }

    /**
     * Called only with a non-null adapter; any level references held elsewhere (current, previous)
     * still point at old instances until reassigned.
     */
    void buildLevels() throws Exception
    {
        // Stops pending background loads
        cancelPendingLoads();

        // Prepares the level instances
        this.levels.clear();

        // 8 = zoom factor
        float maxScale = 8 * density;

        if (adapter.isReady())
        {
            // Keys grow geometrically by zoomStep, which must exceed 1 for the loop to end.
            // Density 2 gives maxScale 16 and keys 0.98, 1.96, 3.92, 7.84, 15.68, so five levels,
            // each built with the density as its scale.
            for (float s = 0.98f; s <= maxScale; s *= zoomStep)
            {
                TileLevel level = new TileLevel(adapter.getTile(tileSize, s), density);
                this.levels.put(s, level);
            }

        } else
        {
            // An adapter that is not ready gets three fixed levels built with scale 1.
            this.levels.put(0.25f, new TileLevel(adapter.getTile(tileSize, 0.25f), 1));
            this.levels.put(0.5f, new TileLevel(adapter.getTile(tileSize, 0.5f), 1));
            this.levels.put(1.0f, new TileLevel(adapter.getTile(tileSize, 1.0f), 1));
        }

        // The highest-scale level sets imageBounds, using its getTileCount() as width and
        // getCacheSize() as height, mapped through its scaleMatrix into image coordinates.
        TileLevel last = this.levels.lastEntry().getValue();
        this.imageBounds.set(0, 0, last.tileSource.getTileCount(), last.tileSource.getCacheSize());
        last.scaleMatrix.mapRect(this.imageBounds);
        // The starting level is the one nearest a transform scale of 1; it stays paused until
        // onLayout resumes it.
        this.currentLevel = findLevelForScale(density);
        // Marks the view as needing layout, so the next layout pass runs onLayout with the new
        // levels.
        forceLayout();
    }

    /**
     * Translates the image by the given deltas, without animation.
     */
    public void translate(float dX, float dY)
    {
        // The deltas are negated, so positive values move the content left and up, like scroll
        // distances; the scale is unchanged, so no level is reselected.
        this.transform.postTranslate(-dX, -dY);
        updateCurrentLevel(true);
    }

    public void zoomBy(float fX, float fY, float factor)
    {
        // The pivot is in view pixels and factor above 1 zooms in; selectLevel runs because the
        // scale changed.
        this.transform.postScale(factor, factor, fX, fY);
        selectLevel();
    }

    /**
     *  Animates the image from the current transform to the given matrix.
     */
    public void animateTo(Matrix endMatrix, TimeInterpolator interpolator, int duration)
    {
        animateMatrix(this.transform, endMatrix, interpolator, duration);
    }

    public void animateMatrix(Matrix startMatrix, Matrix endMatrix, TimeInterpolator interpolator, int duration)
    {
        // The level is chosen from the end matrix, not the current one, so tiles for the final
        // scale start loading at once.
        endMatrix.getValues(this.matrixValues);
        float targetScale = Math.min(this.matrixValues[Matrix.MSCALE_X], this.matrixValues[Matrix.MSCALE_Y]);
        float absoluteScale = targetScale * density;
        TileLevel targetLevel = findLevelForScale(absoluteScale);

        // No levels means no target level, and the animation is skipped entirely.
        if (targetLevel == null)
            return;

        this.animating = true;
        // The level switches without resuming; loadVisibleTiles only queues tiles visible under
        // endMatrix and leaves visibleTileRange unchanged.
        setCurrentLevel(targetLevel, false);
        currentLevel.loadVisibleTiles(endMatrix, false);
        // The animator calls setTransform with each interpolated matrix, and setTransform copies
        // it into the view's own transform.
        ObjectAnimator a = ObjectAnimator.ofObject(this, "transform", new MatrixEvaluator(), startMatrix, endMatrix);
        a.setDuration(duration * 1);
        a.setInterpolator(interpolator);

        a.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Clearing the flag before resume and selectLevel lets both do their normal full
                // level and tile update for the final transform.
                animating = false;
                currentLevel.resume();
                selectLevel();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // Android calls onAnimationEnd after onAnimationCancel, so animating is reset
                // there as well.
                selectLevel();
                invalidate();
            }
        });

        a.start();
    }

    protected void cancelPendingLoads()
    {
        // Pausing every level cancels the queued loads of each level's visible range; loaders
        // already running still post results, which are kept only for the current level.
        for (Map.Entry<Float, TileLevel> e : this.levels.entrySet())
        {
            e.getValue().pause();
        }
    }

    protected void updateCurrentLevel(boolean refreshPreviousRange)
    {
        if (this.currentLevel != null)
        {
            // refreshPreviousRange true lets updateTiles recycle tiles that left the viewport and
            // load only the new ones.
            this.currentLevel.updateTiles(refreshPreviousRange);
            invalidate();
        }
    }

    protected void stopAll()
    {
        // Refits first, while the old adapter and levels still exist; then queued tasks are
        // dropped and the worker is interrupted before the levels are reset.
        applyScaleToFit(false);
        taskQueue.clear();

        if (executor != null)
        {
            executor.shutdownNow();
        }

        // false resets every level, emptying its tile ranges so the next update reloads all
        // visible tiles.
        refreshLevels(false);
        cancelPendingLoads();
    }

    protected void refreshLevels(boolean forceRefresh)
    {
        for (Map.Entry<Float, TileLevel> e : this.levels.entrySet())
        {
            TileLevel l = e.getValue();
            // With forceRefresh, only levels whose fullyLoaded flag is false are reset, and the
            // flag is set, so each level is reset this way once; without it every level is reset.
            if (forceRefresh)
            {
                if (!l.fullyLoaded)
                {
                    l.fullyLoaded = true;
                    l.reset();
                }
            } else
                l.reset();
        }
    }

    /**
     * Constructs a new map view with the given context.
     */
    public TiledImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        GenericDraweeHierarchy genericDraweeHierarchy = new GenericDraweeHierarchyBuilder(getResources()).x(0).build();
        // The holder owns the preview hierarchy; its controller is set in setAdapter.
        draweeHolder = DraweeHolder.create(genericDraweeHierarchy, context);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Attaching lets the Fresco controller start or resume the preview load while the view is
        // on screen.
        draweeHolder.onAttach();
    }

    @Override
    public void onStartTemporaryDetach()
    {
        super.onStartTemporaryDetach();

        draweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach()
    {
        super.onFinishTemporaryDetach();

        draweeHolder.onAttach();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        draweeHolder.onDetach();
        // Pausing all levels stops queued tile loads while off screen; onLayout resumes the
        // current level later.
        cancelPendingLoads();
    }

    public void setTransform(Matrix transform)
    {
        // Matrix.set copies the values, so the caller's matrix, such as the animator's, is not
        // kept.
        this.transform.set(transform);

        if (!this.animating)
        {
            // During an animation only the current level's visible range is recomputed, with no
            // recycling or loading, so onDraw draws the right tiles without churning the queue.
            selectLevel();
        } else
            this.currentLevel.updateVisibleRect();

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // The view's own size with origin 0,0 is the target rectangle for every fit.
        this.viewBounds.set(0, 0, right - left, bottom - top);

        if (this.adapter == null)
            return;
        if (this.scaleToFit != null)
            applyScaleToFit(false);

        // All levels may have been recycled while offscreen
        refreshLevels(true);

        // Resuming is a no-op for a running level; for a paused one it clears paused and loads the
        // visible tiles.
        if (this.currentLevel != null)
            this.currentLevel.resume();

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The transform is applied only between save and restoreToCount, so super.onDraw and later
        // drawing are unaffected.
        int save = canvas.save();

        canvas.concat(transform);

        boolean currentLevelLoaded = currentLevel != null && currentLevel.isFullyLoaded();

        // No previous level counts as loaded, so it never holds the preview on screen.
        boolean previousLevelLoaded = previousLevel == null || previousLevel.isFullyLoaded();

        // The preview stays visible until both levels are loaded and no animation is running
        if (!(currentLevelLoaded && previousLevelLoaded && !animating))
        {
            // The preview stays visible until both levels are loaded and no animation runs; its
            // bounds are imageBounds, so it lines up with the tiles under the same transform.
            draweeHolder.getTopLevelDrawable().draw(canvas);
        }

        // The previous level is drawn before the current one, so the current level's tiles cover
        // it where they exist.
        if (this.previousLevel != null)
        {
            if (currentLevelLoaded && !animating)
            {
                // Once the current level covers its visible range outside an animation, the
                // previous level is no longer needed and its bitmaps go back to its tile source.
                this.previousLevel.recycle();
                this.previousLevel = null;
            } else
            {
                this.previousLevel.draw2(canvas);
            }
        }

        if (this.currentLevel != null)
        {
            this.currentLevel.draw2(canvas);
        }

        canvas.restoreToCount(save);
    }

    /**
     * Sets the given primary drawable.
     */
    public void setAdapter(TiledImageAdapter adapter) throws Exception
    {
        // A former adapter's loads, executor and levels are torn down before switching.
        if (this.adapter != null)
            stopAll();

        this.adapter = adapter;

        // Stops and destroys all executors and switches to the priority task
        // queue and executor from now on...

        executor = new ThreadPoolExecutor(0, 1, 5L, TimeUnit.SECONDS, taskQueue);

        // A null adapter clears levels and returns, leaving the fresh executor and any old preview
        // in place.
        if (this.adapter == null)
        {
            this.levels.clear();
            return;
        }

        buildLevels();

        Uri uri = this.adapter.getUri();

        if (uri != null)
        {
            try
            {
                // inJustDecodeBounds reads only the image size into options, without allocating
                // pixels.
                TileLevel last = this.levels.lastEntry().getValue();
                InputStream is = getContext().getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                if (is != null)
                {
                    try
                    {
                        is.close();
                    } catch (IOException ignored)
                    {
                    }
                }
                // Example: outWidth 4000, getTileCount() 2000 and density 2 give 4000 / 1000 = 4.
                // Below 1 with a ready adapter, a 0.75 level is added between the geometric keys.
                if (options.outWidth != 0 && options.outHeight != 0)
                    this.imageScale = options.outWidth / ((last.tileSource.getTileCount()) / density);

                // Adds an intermediate level
                if (this.imageScale < 1 && this.adapter.isReady())
                    this.levels.put(0.75f, new TileLevel(this.adapter.getTile(tileSize, 0.75f), density));

                // The callback is removed while the controller is swapped and set back to this
                // view afterwards, so invalidations reach invalidateDrawable again.
                draweeHolder.getTopLevelDrawable().setCallback(null);
                AbstractDraweeController controller = DraweeControllers.newControllerBuilder().setUri(this.adapter.getUri()).setControllerListener(new ImageLoadListener<Object>()
                {
                    @Override
                    public void onImageSet(String id, Object imageInfo, Animatable anim)
                    {
                        // The preview now has content, so the fit is reapplied without animation
                        // before the listener hears of it.
                        applyScaleToFit(false);

                        OnPreviewLoadedListener listener = previewListener;
                        if (listener != null)
                        {
                            listener.onPreviewLoaded();
                        }
                    }

                }).setOldController(draweeHolder.getController()).build();
                draweeHolder.setController(controller);
                draweeHolder.getTopLevelDrawable().setCallback(this);
                // Bounding the preview to imageBounds makes it cover the same image-space area as
                // the tiles.
                draweeHolder.getTopLevelDrawable().setBounds((int) imageBounds.left, (int) imageBounds.top, (int) imageBounds.right, (int) imageBounds.bottom);

            } catch (FileNotFoundException e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, "Error : ", e);
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who)
    {
        // Accepting the preview drawable lets its invalidations reach this view.
        if (who == draweeHolder.getTopLevelDrawable())
            return true;
        return super.verifyDrawable(who);
    }

    /**
     * Private implementation of a tile level.
     */
    public class TileLevel
    {

        /**
         * Grid size in tiles, computed from the tile source and tileSize with rounding up.
         */
        int rows, columns;

        /**
         * Read and set only by refreshLevels; it is not the result of isFullyLoaded().
         */
        boolean fullyLoaded = false;

        /**
         * Levels start paused; updateTiles does nothing while paused, and loader results for a
         * paused non-current level are dropped.
         */
        boolean paused = true;

        Rect pendingRect = null;

        /** Bounds used when forcing an update. */
        RectF visibleRect = new RectF();
        /**
         * Inclusive tile indices: every loop over it uses <= on right and bottom.
         */
        Rect visibleTileRange = new Rect();

        /**
         * Range of tiles that were visible during last update.
         */
        Rect previousTileRange = new Rect();

        TileCache tileSource;

        /**
         * Scratch matrix for the view-to-tile-coordinate mapping.
         */
        Matrix inverseTransform = new Matrix();

        /**
         * Scales tile-source coordinates to image coordinates by scale / tileSource.getScale();
         * with scale 2 and a source scale of 4, s is 0.5. inverseScaleMatrix undoes it.
         */
        Matrix scaleMatrix = new Matrix();

        Matrix inverseScaleMatrix = new Matrix();

        Tile[][] tiles;

        /**
         * Initializes a new level of tiles.
         */
        TileLevel(TileCache tiles, float scale)
        {
            super();

            this.tileSource = tiles;
            // Rounding up keeps a partial last column or row. Example: 1000 with tileSize 256
            // gives 4 columns.
            this.columns = TileMath.divideRoundUp(tiles.getTileCount(), tileSize);
            this.rows = TileMath.divideRoundUp(this.tileSource.getCacheSize(), tileSize);

            // Scale matrix and some lists for speed
            float s = scale / this.tileSource.getScale();
            this.scaleMatrix.setScale(s, s);
            this.scaleMatrix.invert(this.inverseScaleMatrix);

            initTiles();
        }

        /**
         * Cancels the given tile.
         */
        void cancelTile(int column, int row)
        {
            // The grid is indexed [row][column], the reverse of this method's argument order.
            Tile t = this.tiles[row][column];
            cancelLoader(t);
        }

        void loadTile(int i, int j)
        {
            // i is the column and j the row. A bitmap already in the tile source is taken on the
            // calling thread; otherwise a loader is queued and stored in the tile, so a non-null
            // loader blocks a second queue.
            Tile t = tiles[j][i];
            if (t.loader == null)
            {

                if (this.tileSource.hasBitmap(i, j))
                {
                    t.bitmap = this.tileSource.getBitmap(i, j);
                } else
                {
                    // Runs if not already queued
                    TileLoader task = new TileLoader(i, j, t, this);
                    executor.execute(t.loader = task);
                }
            }
        }

        /**
         * Releases all resources allocated by this level.
         */
        void recycle()
        {

            // Releases all bitmap resources held by the tiles
            for (int j = 0; j < this.rows; j++)
            {
                for (int i = 0; i < this.columns; i++)
                {
                    recycleTile(i, j);
                }
            }
            // Tiles return their bitmaps to the source first, then the source itself is recycled.
            this.tileSource.recycle();

            // Reset pauses the level and empties both tile ranges, so the next updateTiles loads
            // the full visible range.
            reset();
        }

        void draw2(Canvas canvas)
        {
            // An empty range means nothing has been computed or the level was reset, so nothing is
            // drawn.
            if (this.visibleTileRange.isEmpty())
                return;

            int save = canvas.save();

            // Tile bounds are in tile-source coordinates, so scaleMatrix is concatenated after the
            // view transform already on the canvas.
            canvas.concat(this.scaleMatrix);
            for (int y = this.visibleTileRange.top, bottom = this.visibleTileRange.bottom, right = this.visibleTileRange.right; y <= bottom; y++)
            {
                for (int x = this.visibleTileRange.left; x <= right; x++)
                {
                    Tile t = this.tiles[y][x];

                    if (t.bitmap != null)
                    {
                        // Draw only if not quickly rejected
                        if (!canvas.quickReject(t.bounds, Canvas.EdgeType.BW))
                            canvas.drawBitmap(t.bitmap, null, t.bounds, bitmapPaint);
                    }
                }
            }

            canvas.restoreToCount(save);
        }

        /**
         * Sets up the tiles of this level.
         */
        void initTiles()
        {
            // Every tile is allocated up front; bitmaps are attached only when loaded.
            tiles = new Tile[rows][columns];
            for (int j = 0; j < rows; j++)
            {
                Tile[] rowArray = tiles[j];
                for (int i = 0; i < columns; i++)
                {
                    // Creates the tile
                    rowArray[i] = new Tile();

                    // Stores bounds in source coordinates for quick lookup
                    computeTileBounds(rowArray[i].bounds, i, j);
                }
            }
        }

        void cancelLoader(Tile t)
        {
            if (t.loader != null)
            {
                // Removing the loader from the executor drops it if still queued; a task already
                // running still posts its result.
                executor.remove(t.loader);
                t.loader = null;
            }
        }

        void recycleTile(int i, int j)
        {
            Tile t = this.tiles[j][i];

            cancelLoader(t);

            if (t.bitmap != null)
            {
                // Bitmaps go back to the tile source instead of being dropped, so a later loadTile
                // can take them via hasBitmap and getBitmap.
                this.tileSource.putBitmap(i, j, t.bitmap);
                t.bitmap = null;
            }
        }

        /**
         * Pauses the level to prevent threads accessing it.
         */
        void pause()
        {
            // Only tiles in the visible range are cancelled; loaders queued outside it remain in
            // the queue.
            if (!this.paused)
            {
                this.paused = true;

                for (int y = this.visibleTileRange.top, bottom = this.visibleTileRange.bottom, right = this.visibleTileRange.right; y <= bottom; y++)
                {
                    for (int x = this.visibleTileRange.left; x <= right; x++)
                    {
                        cancelTile(x, y);
                    }
                }

            }
        }

        /**
         * Loads the tiles visible under the given transform. If useCurrentTransform is set,
         * the given transform is applied after the view's current transform.
         */
        void loadVisibleTiles(Matrix transform, boolean useCurrentTransform)
        {
            Rect visibleTiles = new Rect();

            Matrix tmp = new Matrix();
            this.visibleRect.set(getScrollX(), getScrollY(), getScrollX() + (getRight() - getLeft()), getScrollY()
                    + (getBottom() - getTop()));

            // With useCurrentTransform the given matrix is applied after the view's transform;
            // otherwise it replaces it, as animateMatrix does with the end matrix.
            if (useCurrentTransform)
            {
                this.inverseTransform.set(TiledImageView.this.transform);
                this.inverseTransform.postConcat(transform);
            } else
                this.inverseTransform.set(transform);

            // Inverting maps view pixels to image coordinates, and inverseScaleMatrix then maps
            // them to this level's tile-source coordinates before they become tile indices.
            this.inverseTransform.invert(tmp);
            tmp.postConcat(this.inverseScaleMatrix);
            tmp.mapRect(this.visibleRect);
            TileMath.toTileRect(visibleTiles, this.visibleRect, tileSize, this.columns, this.rows);
            for (int y = visibleTiles.top, bottom = visibleTiles.bottom; y <= bottom; y++)
            {
                for (int x = visibleTiles.left, right = visibleTiles.right; x <= right; x++)
                {
                    Tile t = this.tiles[y][x];

                    // Tiles already holding a bitmap or already queued are skipped, so repeated
                    // calls do not queue duplicates.
                    if (t.bitmap != null)
                        continue;

                    if (t.loader != null)
                        continue;

                    loadTile(x, y);
                }
            }

        }

        /**
         * Returns {@code true} if this level is fully loaded.
         */
        boolean isFullyLoaded()
        {
            // An empty range counts as not loaded, so onDraw keeps the preview up for a level that
            // has no viewport yet.
            if (this.visibleTileRange.isEmpty())
                return false;
            for (int y = this.visibleTileRange.top, bottom = this.visibleTileRange.bottom, right = this.visibleTileRange.right; y <= bottom; y++)
            {
                for (int x = this.visibleTileRange.left; x <= right; x++)
                {
                    Tile t = this.tiles[y][x];
                    if (t.bitmap == null)
                        return false;
                }
            }

            return true;
        }

        void ensureTiles()
        {

            for (int y = this.visibleTileRange.top, bottom = this.visibleTileRange.bottom, right = this.visibleTileRange.right; y <= bottom; y++)
            {
                for (int x = this.visibleTileRange.left; x <= right; x++)
                {
                    this.tileSource.hasBitmap(x, y);

                    // Loads all missing bitmaps
                    Tile t = this.tiles[y][x];

                    // Catches tiles in the visible range that have neither a bitmap nor a loader,
                    // such as ones whose loader was cancelled by pause.
                    if (t.bitmap == null && t.loader == null)
                    {
                        loadTile(x, y);
                    }
                }
            }

        }

        /**
         * Clears the state of this level.
         */
        public void reset()
        {
            // Pausing first cancels queued loads for the range before it is emptied.
            pause();
            this.previousTileRange.setEmpty();
            this.visibleTileRange.setEmpty();
        }

        /**
         * Resumes the level to enable threads access it again.
         */
        void resume()
        {
            if (this.paused)
            {
                this.paused = false;
                // paused is cleared before updateTiles, which would otherwise return at once; the
                // tile source is cleared only after the visible tiles were requested.
                updateTiles(false);
                this.tileSource.clear();
            }
        }

        void updateVisibleRect()
        {
            // Computes the visible region in tile coordinates
            this.visibleRect.set(getScrollX(), getScrollY(), getScrollX() + (getRight() - getLeft()), getScrollY()
                    + (getBottom() - getTop()));

            // The inverse of the view transform, then inverseScaleMatrix, turns the viewport
            // rectangle into this level's tile-source coordinates.
            TiledImageView.this.transform.invert(this.inverseTransform);
            this.inverseTransform.postConcat(this.inverseScaleMatrix);
            this.inverseTransform.mapRect(this.visibleRect);
            TileMath.toTileRect(this.visibleTileRange, this.visibleRect, tileSize, this.columns, this.rows);

        }

        /**
         * Updates the tiles that are visible in the current viewport and
         * dispatches loading of new tiles.
         */
        void updateTiles(boolean updatePreviousRange)
        {
            if (this.paused)
                return;

            if (updatePreviousRange)
            {
                // Saving the old range lets the loops below touch only tiles that left or entered
                // the viewport.
                this.previousTileRange.set(this.visibleTileRange);
            }

            updateVisibleRect();

            if (!this.previousTileRange.isEmpty())
            {
                // An unchanged range returns before ensureTiles, so no load requests are made.
                if (this.previousTileRange.equals(this.visibleTileRange))
                    return;

                // Removes all old tiles
                for (int y = this.previousTileRange.top, bottom = this.previousTileRange.bottom, right = this.previousTileRange.right; y <= bottom; y++)
                {
                    for (int x = this.previousTileRange.left; x <= right; x++)
                    {
                        if (y < this.visibleTileRange.top || y > this.visibleTileRange.bottom || x < this.visibleTileRange.left || x > this.visibleTileRange.right)
                        {
                            // Tiles outside the new range give their bitmaps back to the tile
                            // source and lose any queued loader.
                            recycleTile(x, y);
                        }
                    }
                }

                // Adds all new tiles
                for (int y = this.visibleTileRange.top, bottom = this.visibleTileRange.bottom, right = this.visibleTileRange.right; y <= bottom; y++)
                {
                    for (int x = this.visibleTileRange.left; x <= right; x++)
                    {
                        // Ignores already loaded tiles
                        if (y < this.previousTileRange.top || y > this.previousTileRange.bottom || x < this.previousTileRange.left || x > this.previousTileRange.right)
                        {
                            loadTile(x, y);
                        }
                    }
                }

            } else
            {
                // Loads all tiles initially
                for (int y = this.visibleTileRange.top, bottom = this.visibleTileRange.bottom, right = this.visibleTileRange.right; y <= bottom; y++)
                {
                    for (int x = this.visibleTileRange.left; x <= right; x++)
                    {
                        // With no previous range, such as after reset or resume, every visible
                        // tile is requested.
                        loadTile(x, y);
                    }
                }
            }

            // Runs after both paths, so tiles inside the unchanged overlap are also requested if
            // they lack a bitmap and a loader.
            ensureTiles();
        }

        void computeTileBounds(RectF outBounds, int x, int y)
        {
            TileMath.setTileBounds(outBounds, tileSize, x, y, this.tileSource.getTileCount(), this.tileSource.getCacheSize());
        }

        @Override
        public String toString()
        {
            // Shows the source scale, paused flag, isFullyLoaded result and visible tile range.
            return "G" + this.tileSource.getScale() + " P" + (this.paused ? "1" : "0") + " R" + (isFullyLoaded() ? "1" : "0") + " " + this.visibleTileRange;
        }
    }

    /**
     * A single tile.
     */
    class Tile
    {

        /** Current bitmap. */
        Bitmap bitmap;

        /** Current loader, if any. */
        TileLoader loader;

        /** Tile bounds in source coordinates for fast lookup. */
        RectF bounds = new RectF();

        /**
         * Returns the distance between the center of the tile and the given
         * rectangle.
         */
        float distanceTo(RectF r)
        {
            // Euclidean distance between the two centers, in the coordinates of the given
            // rectangle; the loader queue orders tasks by it.
            return (float) Math.sqrt((double) ((this.bounds.centerX() - r.centerX()) * (this.bounds.centerX() - r.centerX()) + (this.bounds.centerY() - r.centerY())
                    * (this.bounds.centerY() - r.centerY())));
        }

    }

    /**
     * Callback triggered by {@link TiledImageView} when a preview image is loaded.
     */
    public interface OnPreviewLoadedListener
    {

        /**
         * Called when the preview image has been loaded.
         */
        void onPreviewLoaded();
    }

    /**
     * Read inside the preview controller's callback, so a listener set later still receives the
     * next preview load.
     */
    OnPreviewLoadedListener previewListener = null;

    public void setPreviewListener(OnPreviewLoadedListener listener)
    {
        this.previewListener = listener;
    }

    public void setScaleToFit(Matrix.ScaleToFit imageScale)
    {
        // Only stores the mode; it takes effect on the next layout or applyScaleToFit call.
        this.scaleToFit = imageScale;
    }

}
