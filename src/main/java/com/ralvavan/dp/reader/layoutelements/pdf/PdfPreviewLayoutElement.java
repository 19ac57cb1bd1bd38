/*
 * PDF element that layers a centered placeholder image and a full-size preview image under a
 * TiledPageView brought to the front. An ImageLoader loads the preview from the thumbnail path,
 * the background image path and a rendered PDF page, queued in that order. Three sources drive it:
 * the description status's PREVIEW_STATE (reload when Loaded), the app-wide activity lifecycle
 * (release on pause or stop, reload on resume) and a progress provider (tile memory released on
 * each report). These registrations are removed on destroy, configuration change and detach, and
 * the lifecycle callbacks are registered again in onStart.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TiledPageView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.PreviewLayoutElement;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.PdfPreviewDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ProgressProvider;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;

import app.image.loader.ImageLoader;
import app.reader.stats.ResourceIds;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * <p>
 * PdfPreviewLayoutElement class
 * </p>
 * Layout element displaying a preview image of a PDF page together with its tile view.
 */
@SuppressLint("NewApi")
public class PdfPreviewLayoutElement extends AbstractPdfLayoutElement<PdfPreviewDescription> implements PropertyChangeListener, Application.ActivityLifecycleCallbacks, ProgressProvider.ProgressListener
{
	/**
	 * Centered placeholder, set to the preview placeholder resource in onStart.
	 */
	protected ImageView previewImage;
	/**
	 * Full-size target of the ImageLoader, stretched with FIT_XY to fill the element.
	 */
	protected ImageView previewImageContainer;
	protected TextView debugLabel;
	/**
	 * Non-null while a preview load exists. loadPreview creates a loader only when this is null,
	 * so it must be cleared before a new preview can load.
	 */
	protected ImageLoader previewTileView;
	private Task<LayoutElementDescription, Object> previewTask;
	private Point displaySize;
	/**
	 * Progress provider taken from the reader context; set to null once its listener is removed on
	 * destroy.
	 */
	private ProgressProvider readerContext;

	@SuppressLint("NewApi")
	public PdfPreviewLayoutElement(Context context)
	{
		super(context, new TiledPageView(context));
		
		previewImage = new ImageView(context);
		previewImageContainer = new ImageView(context);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout.LayoutParams layoutParamsCenter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		previewImageContainer.setScaleType(ImageView.ScaleType.FIT_XY);

		addView(previewImage, layoutParamsCenter);
		addView(previewImageContainer, layoutParams);
		
		setWillNotDraw(false);

		showTiles = false;
		// The previews are added after the tile view, so it is moved back to the front to draw
		// above them.
		tileView.bringToFront();

		displaySize = DeviceUtils.getDisplaySize(getContext());
		// The context must be an AVEReaderContext, and elsewhere an Activity, or these casts throw
		// ClassCastException.
		readerContext = ((ProgressProvider) ((AVEReaderContext)getContext()).getService(11));

		createDebugLabel();
	}

	private void updateDebugLabel()
	{
		// debugLabel exists only when debug is enabled, so this guard also prevents a null
		// dereference.
		if (EngineConfig.debugEnabled)
		{
			debugLabel.setText(description.getPdfPreviewPath());
			debugLabel.setTextColor(Color.RED);
		}
	}
	
	private void clearPreviewImage()
	{
		if (previewImageContainer != null)
		{
			previewImageContainer.setImageBitmap(null);

			if(previewTileView != null)
			{
				// Resets the request index of the current loader so that it restarts its queue.
				previewTileView.resetRequestIndex();
			}
		}

		previewImageContainer.setVisibility(VISIBLE);
	}

	/**
	 * This method release the memory used by preview of the tile view.
	 * It also clears the preview image viewer.
	 * 
	 * @param force whether to release the preview even while the element is displayed
	 */
	private void releasePreview(boolean force)
	{
		// With force false, the preview is kept while the element is displayed; activity stop and
		// configuration change pass true.
		if (!isDisplayed() || force)
		{
			clearPreviewImage();
			tileView.release();

			if(previewTileView != null)
			{
				previewTileView.clear();
				// Nulling the loader lets the next loadPreview build a fresh one.
				previewTileView = null;
			}

			System.gc();
		}
	}

	private void loadPreview(int mode)
	{
		// Repeated requests are no-ops while a loader exists. Mode 0 comes from
		// loadPreviewIfExists and mode 1 from requestPreview.
		if (previewTileView == null)
		{
			previewTileView = new ImageLoader(getContext())
					.setImageView(previewImageContainer)
					.queueFile(description.getBackgroundThumbPath())
					.queueFile(description.getBackgroundImagePath())
					.queuePdfPage(description.getFileSource().getAbsoluteFilePath(), description.getPdfPreviewPath(),
								description.getPageIndex(),
								new Point(description.getPreviewWidth(), description.getPreviewHeight()),
								mode);
			previewTileView.startLoading();
		}
	}

	private void loadPreviewIfExists()
	{
		// Loads only when a background image file is actually on disk.
		if (description.getBackgroundImagePath() != null && new File(description.getBackgroundImagePath()).exists())
		{
			loadPreview(0);
		}
	}

	private void createDebugLabel()
	{
		if (EngineConfig.debugEnabled)
		{
			debugLabel = new TextView(getContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			addView(debugLabel, layoutParams);
		}
	}

	/**
	 * Stops the loader, detaches from the status, clears the bitmap and removes both
	 * registrations, then lets the base reset the load state to None.
	 */
	@Override
	public void destroyElement()
	{
		if(previewTileView != null)
		{
			previewTileView.clear();
			previewTileView = null;
		}
		
		if(description != null)
		{
			description.getStatus().removeListener(PreviewLayoutElement.ElementProperty.PREVIEW_STATE.toString(), this);
		}
		
		if (previewImageContainer != null)
		{
			previewImageContainer.setImageBitmap(null);
		}
		
		if (description.getSectionModel().isVisible())
		{
			previewImageContainer.setVisibility(View.VISIBLE);
		}

		((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
		if (readerContext != null)
		{
			readerContext.removeListener(this);
			readerContext = null;
		}
		
		super.destroyElement();
	}

	@Override
	public void onZoomMaxChanged()
	{
		super.onZoomMaxChanged();
		
		requestPreview();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		if(previewTask != null)
		{
			previewTask.cancel();
		}
	}

	@Override
	public synchronized void onStart()
	{
		super.onStart();

		previewImage.setImageResource(ResourceIds.previewPlaceholder);
		((PreviewLayoutElement)description.getStatus()).getPreviewState();

		description.getPdfPageSize();

		// Callbacks are unregistered before registering, so repeated starts leave a single
		// registration.
		loadPreviewIfExists();

		((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
		((Activity)getContext()).getApplication().registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void loadElement()
	{
		super.loadElement();
		// Sets the data source synchronously, unlike PdfTileLayoutElement, which does it on a
		// background task.
		tileView.setDataSource(description);
	}

	@Override
	public void unloadElement()
	{
		super.unloadElement();
		
		if(previewTileView != null)
		{
			previewTileView.clear();
			previewTileView = null;
		}
	}

	@Override
	public void onProgress(float progress, long size, long completed)
	{
		// Each progress report releases the tile memory and requests a garbage collection; the
		// progress values are ignored.
		if (tileView != null)
		{
			tileView.release();
			System.gc();
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		// Callbacks are registered app-wide, so events for other activities are filtered out here.
		if(activity == getContext())
		{
			((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
			if (readerContext != null)
			{
				readerContext.removeListener(this);
			}
			readerContext = null;
		}
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		if(activity == getContext())
		{
			releasePreview(false);
		}
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		if(activity == getContext())
		{
			requestPreview();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		// NO-OP
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		// NO-OP
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		if(activity == getContext())
		{
			releasePreview(true);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
		// NO-OP
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Releases even a displayed preview. The lifecycle callbacks come back only with the next
		// onStart.
		releasePreview(true);
		((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
		if (readerContext != null)
		{
			readerContext.removeListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
		if (readerContext != null)
		{
			readerContext.removeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals(PreviewLayoutElement.ElementProperty.PREVIEW_STATE.toString()))
		{
			// Only a PREVIEW_STATE change to Loaded triggers a reload.
			if(event.getNewValue() == Status.LoadState.Loaded)
			{
				requestPreview();
			}
		}
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription description)
	{
		super.setLayoutElementDescription(description);
		updateDebugLabel();
		((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
		updateVisibleRect();
		// destroyElement removes this listener from the then-current description only.
		description.getStatus().addListener(PreviewLayoutElement.ElementProperty.PREVIEW_STATE.toString(), this);
	}

	private void requestPreview()
	{
		loadPreview(1);
	}

	public static void noOp()
	{
		// Empty
	}

	public void setSourcePath(String sourcePath)
	{
		tileView.setDocumentPassword(sourcePath);
	}

	@Override
	public void onVisibleRectChanged(Constants.Rect parentRect, Constants.Rect newRect)
	{
		super.onVisibleRectChanged(parentRect, newRect);
	}

	/**
	 * Left empty, so neither the base refresh nor tile invalidation runs for previews.
	 */
	@Override
	public void refresh()
	{
	}

	@Override
	public void setRendererEnabled(boolean enabled)
	{
		super.setRendererEnabled(enabled);
	}
}
