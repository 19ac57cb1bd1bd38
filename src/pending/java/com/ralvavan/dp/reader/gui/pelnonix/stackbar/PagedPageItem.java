/*
 * A pager page cell: a frame with an async image view filling it, and a page overlay on top only
 * while the page has not finished loading. updateModel pads the cell by half the model width at
 * top and bottom, clears the old bitmap, asks ImageFileManager to display the image for the
 * model's label, then shows or hides the overlay.
 */
package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.ImageFileManager;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

import overlay.PageOverlay;
import overlay.PageOverlayView;

public class PagedPageItem extends FrameLayout implements
		IGenItemObserver<StackBarPageModel> {

	private Page page;
	protected PageOverlay pageView;
	private AsyncImageView imageView;
	private StackBarPageModel model;

	public PagedPageItem(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Creates the overlay the first time an unloaded page appears and reuses it afterwards with
	 * the new page. A loaded page hides an existing overlay with GONE, so it takes no space.
	 */
	private void updateImage() {
		if (!page.getLoadTracker().isLoaded()) {
			if (pageView == null) {
				pageView = new PageOverlayView(getContext(), page);
				addView(pageView);
			} else {
				pageView.setModel(page);
			}

			pageView.setVisibility(View.VISIBLE);
		} else if (pageView != null) {
			pageView.setVisibility(View.GONE);
		}
	}

	protected void initViews() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		imageView = new AsyncImageView(getContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		final ShadowImageProcessor processor = new ShadowImageProcessor();
		processor.setShadowColor(Color.argb(125, 125, 125, 125));
		processor.setShadowSize(5);

		addView(imageView);
	}

	@SuppressLint("NewApi")
	@Override
	public void updateModel(StackBarPageModel model) {
		this.model = model;
		page = model.getPage();

		setPadding(0, (int) (this.model.getWidth() / 2.0f), 0,
				(int) (this.model.getWidth() / 2.0f));

		// Cleared first, because a cell reused through convertView may still hold another page's
		// image while the new one loads.
		imageView.setImageBitmap(null);
		ImageFileManager.getInstance().displayImage(this.model.getLabel(),
				imageView);
		updateImage();

	}

	public StackBarPageModel getModel() {
		return model;
	}
}
