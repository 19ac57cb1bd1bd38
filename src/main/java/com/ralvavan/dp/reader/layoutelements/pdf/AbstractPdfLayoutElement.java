/*
 * Base for layout elements that show a PDF page through an AbstractTileView child filling the
 * element. Layout, scale, visible-rect and lifecycle events are forwarded to the tile view.
 * onStart picks one of three paths: no bounds and no source rect recycles the tile view; no bounds
 * but a source rect postpones loading until onLayoutUpdated sees a non-empty layoutRect; otherwise
 * tiling starts at once. The tile view reports back through TileViewLoadListener, and
 * onTilesLoaded marks the element Loaded. blockRendererQuality can freeze renderer enabling until
 * refreshRenderer clears it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.AbstractTileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

/*
 * Base layout element displaying a PDF page through a tile view.
 */
public abstract class AbstractPdfLayoutElement<T extends LEPDFDescription> extends LayoutElement<T> implements AbstractTileView.TileViewLoadListener
{
	/**
	 * Mirrors the value pushed to the tile view by setOnlyWhenScaled.
	 */
	protected boolean onlyWhenScaled = false;
	protected boolean showTiles = true;
	/**
	 * Set when onStart ran before the element had bounds; onLayoutUpdated then starts tiling once
	 * they are known.
	 */
	private boolean loadPostponed = false;
	/**
	 * Last value applied by setRendererEnabled; only updated when the value changes.
	 */
	private boolean rendererEnabled = false;
	/**
	 * While true, setRendererEnabled does nothing at all.
	 */
	private boolean blockRendererQuality = false;
	private final PdfEventWellListener eventWellListener = new PdfEventWellListener(this);
	/**
	 * Reused for every update and returned as-is by getVisibleRect, so callers see later changes.
	 */
	private final Rect visibleRect = new Rect();
	protected AbstractTileView tileView;

	/**
	 * The element registers itself as the tile view's load listener, so onTilesLoaded and
	 * onTilesLoadStarted are called back here.
	 */
	public AbstractPdfLayoutElement(Context context, AbstractTileView tileView)
	{
		super(context);
		this.tileView = tileView;
		this.tileView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		this.tileView.setTileBackroundColor(Color.TRANSPARENT);
		this.tileView.setOnTilesLoadedListener(this);
		this.addView(this.tileView);
	}

	/**
	 * Runs on the calling thread from onStart, or on a worker thread when loading was postponed.
	 * The color is set before tiling starts so the first tiles use it.
	 */
	private void applyDescriptionBackground()
	{
		setPDFBackgroundColor(((LEPDFDescription) description).getBackgroundColor());
		startTiling();
	}

	@Override
	protected void onLayoutUpdated()
	{
		super.onLayoutUpdated();

		tileView.setPageRect(pageFrame);
		// The page size is divided by the combined scale; for example width 1000 with factorScale
		// 2 and screenFitScale 0.5 gives 1000.
		tileView.scaleBy((float) (pageFrame.size.width / (factorScale * screenFitScale)), (float) (pageFrame.size.height / (factorScale * screenFitScale)));
		// Passes the combined scale as x and factorScale as y. onSizeChanged and
		// PdfTileLayoutElement.setFactorScale pass the same pair.
		tileView.scrollBy((float) (screenFitScale * factorScale), (float) (factorScale));
		requestLayout();

		// tiling was postponed until the bounds of the element were known
		if (loadPostponed && !layoutRect.isEmpty())
		{
			// Marks the whole element as visible before tiling starts, because no visible-rect
			// update may have arrived yet.
			updateVisibleRect();
			Thread pdfRunnerTask = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					applyDescriptionBackground();
				}
			});
			// Priority 4 is just below Thread.NORM_PRIORITY (5), so the tiling start yields to
			// normal threads.
			pdfRunnerTask.setPriority(4);
			pdfRunnerTask.start();

			// Cleared right after the start so later layout passes don't start tiling again.
			loadPostponed = false;
		}
	}

	protected void onContentShown()
	{
	}

	protected void onContentHidden()
	{
	}

	public void onZoomMaxChanged()
	{
		// Re-reads the maximum zoom from the container so tiling never goes beyond it.
		tileView.setMaxTilingZoom((float) getLayoutContainerParent().getZoomMax());
	}

	@Override
	public void onVisibleRectChanged(Constants.Rect parentRect, Constants.Rect newRect)
	{
		super.onVisibleRectChanged(parentRect, newRect);

		// visible part of the element, relative to its own origin and clipped to its size
		int left = (int) (Math.max(0, parentRect.origin.x - layoutRect.origin.x) + 0.5);
		int top = (int) (Math.max(0, parentRect.origin.y - layoutRect.origin.y) + 0.5);
		// For example, parent origin x 100, element origin x 40, new width 300 and element width
		// 200 give left 60 and right min(360, 200) = 200. The visible origin comes from
		// parentRect, but the size comes from newRect.
		int right = (int) (Math.min(parentRect.origin.x - layoutRect.origin.x + newRect.size.width, layoutRect.size.width) + 0.5);
		int bottom = (int) (Math.min(parentRect.origin.y - layoutRect.origin.y + newRect.size.height, layoutRect.size.height) + 0.5);
		visibleRect.set(left, top, right, bottom);

		tileView.setVisibleRect(visibleRect);
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public synchronized void onStart()
	{
		// The paused state and zoom limit are pushed before any tiling path runs.
		tileView.setPaused(isPaused());
		tileView.setMaxTilingZoom((float) getLayoutContainerParent().getZoomMax());

		setOnlyWhenScaled(((LEPDFDescription) description).isTileOnlyWhenScaledEnabled());

		// Neither bounds nor a usable source rect: nothing can be tiled, so the tile view is
		// recycled and no postponed load is left pending.
		if (layoutRect.isEmpty() && (((LEPDFDescription) description).getSrcRect() == null || ((LEPDFDescription) description).getSrcRect().isEmpty()))
		{
			loadPostponed = false;
			tileView.recycle();
		}
		else if (layoutRect.isEmpty())
		{
			final String _log_TAG = "AFDPLEPdf";
			Log.v(_log_TAG, " load pdf postpone. LEPDF is waiting to know its bounds.");
			loadPostponed = true;
		}
		else
		{
			applyDescriptionBackground();
		}

		LEPDFDescription layoutElementDescription = (LEPDFDescription) getLayoutElementDescription();
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener()
	{
		return this.eventWellListener;
	}

	@Override
	public void refresh()
	{
		super.refresh();
		// Tiles are invalidated after the base refresh, so they redraw with the refreshed state.
		tileView.invalidateTiles();
	}

	@Override
	public void loadElement()
	{
	}

	@Override
	public void unloadElement()
	{
		// Only cancels pending tile work; the tiles already drawn are kept.
		tileView.cancelTasks();
	}

	@Override
	protected long getLoadTime()
	{
		return tileView.getLastRenderTime();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Skips the update until the parent has a non-zero size and a visible rect, because the
		// clipping below needs both.
		if ((parentRect == null) || (parentRect.size.width == 0) || (parentRect.size.height == 0) || (parentVisibleRect == null))
		{
			return;
		}

		// Same clipping as onVisibleRectChanged, but it uses parentVisibleRect for the origin,
		// parentRect for the size and the view's real width and height as limits.
		int left = (int) (Math.max(0, parentVisibleRect.origin.x - layoutRect.origin.x) + 0.5);
		int top = (int) (Math.max(0, parentVisibleRect.origin.y - layoutRect.origin.y) + 0.5);
		int right = (int) (Math.min(parentVisibleRect.origin.x - layoutRect.origin.x + parentRect.size.width, getWidth()) + 0.5);
		int bottom = (int) (Math.min(parentVisibleRect.origin.y - layoutRect.origin.y + parentRect.size.height, getHeight()) + 0.5);
		visibleRect.set(left, top, right, bottom);

		// update tiles visibility
		tileView.scrollBy((float) (screenFitScale * factorScale), (float) (factorScale));
		tileView.setVisibleRect(visibleRect);
	}

	@Override
	public void destroyElement()
	{
		// Only resets the load state to None; the tile view itself is not released here.
		setLoadContentState(Status.LoadState.None);
	}

	@Override
	public void reset()
	{
		super.reset();
	}

	protected void updateVisibleRect()
	{
		// the whole element, moved so that its visible origin is at (0,0)
		int left = (int) (Math.max(0, -layoutRect.origin.x) + 0.5);
		int top = (int) (Math.max(0, -layoutRect.origin.y) + 0.5);
		// For example, element origin x -30 and width 200 give left 30 and right 230, so the rect
		// keeps the element's full width.
		visibleRect.set(left, top, (int) (left + layoutRect.size.width + 0.5), (int) (top + layoutRect.size.height + 0.5));
		this.tileView.setVisibleRect(visibleRect);

	}

	public void setRendererEnabled(boolean enabled)
	{
		if (!blockRendererQuality)
		{
			// Unless blocked, the tile view receives the value on every call, even when
			// rendererEnabled already matches it.
			tileView.setTilesEnabled(enabled);

			if (rendererEnabled == enabled)
			{
				return;
			}

			rendererEnabled = enabled;
		}
	}

	/**
	 * Ignored; the tile view reports its loading to this element directly.
	 * @param listener The listener.
	 */
	public void setOnTilesLoadedListener(AbstractTileView.TileViewLoadListener listener)
	{
	}

	@Override
	public void setBackgroundColor(int color)
	{
		Log.w("LEPDF", "background color in layout element pdf shouldn't be set!");
		Log.w("LEPDF", "use setPDFBackgroundColor() instead");

		// Any color passed in is replaced by transparent on the view itself. The page color is
		// applied to the tiles through setPDFBackgroundColor.
		super.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setPDFBackgroundColor(int color)
	{
		this.tileView.setTileBackroundColor(color);
	}

	@Override
	public void onTilesLoaded(AbstractTileView tileView)
	{
		// Detaches this element from the reporting tile view so later tile loads don't report
		// again. A null view is tolerated and the state is still set to Loaded.
		if (null != tileView) tileView.setOnTilesLoadedListener(null);

		setLoadContentState(Status.LoadState.Loaded);
	}

	public void setOnlyWhenScaled(boolean onlyWhenScaled)
	{
		this.onlyWhenScaled = onlyWhenScaled;
		tileView.setOnlyWhenScaled(onlyWhenScaled);
	}

	public void setScaleAndOrigin(float cumul, Constants.Rect clipRect)
	{
		// make the clip rect relative to the element origin
		Constants.Point2 origin = clipRect.origin;
		// Changes the caller's clipRect in place, because origin is that rect's own point. For
		// example, clip origin (150, 80) with element origin (100, 50) becomes (50, 30) before
		// rendering.
		Constants.Point2 layoutOrigin = layoutRect.origin;
		origin.x = origin.x - layoutOrigin.x;
		origin.y -= layoutOrigin.y;
		this.tileView.renderTiles(cumul, clipRect);
	}

	@Override
	public void onTilesLoadStarted(AbstractTileView tileView)
	{
	}

	@Override
	public void resetState()
	{
		super.resetState();
	}

	public void refreshRenderer(boolean needBlockRendererQuality, boolean needReloadRenderer)
	{
		// Clears the block first so the enable call goes through, then applies the requested
		// block. With needBlockRendererQuality true, later setRendererEnabled calls are ignored
		// until the block is cleared.
		this.blockRendererQuality = false;
		this.setRendererEnabled(needReloadRenderer);
		this.blockRendererQuality = needBlockRendererQuality;
	}

	/**
	 * Sets the page matrix of the tile view.
	 */
	public void setTransform(double sx, double shearY, double shearX, double sy, double tx, double ty)
	{
		tileView.setPageMatrix(sx, shearY, shearX, sy, tx, ty);
	}

	public Rect getVisibleRect()
	{
		return visibleRect;
	}

	public void setBlockRendererQuality(boolean block)
	{
		this.blockRendererQuality = block;
	}

	public void startTiling()
	{
		// Tiling starts by recycling the tile view; applyDescriptionBackground calls this after
		// the color is set.
		tileView.recycle();
	}

	public void stopTiling()
	{
		tileView.clearTiles();
	}

	public void clearTiles()
	{
		tileView.refresh();
	}
}
