/*
 * Shows two images stacked in one frame and lets a touch-driven cursor (0 to 10000) set how much
 * of each is visible; when the description holds more than one image on either side, two thumbnail
 * galleries let the user pick which pair is compared. loadElement creates the bitmap wrappers and
 * starts their preload, onStart loads them, and each finished bitmap comes back through
 * onValidBitmap or onInvalidBitmap, where it is routed to an image view or to a gallery adapter.
 * The load state turns to Loaded only once both main images and every thumbnail are loaded. A
 * shared handler runs the gallery setup, the auto-hide of the selectors, popup dismissal and the
 * delayed re-enabling of interaction, so several fields are only valid once their posted runnables
 * have run.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparisonDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.GalleryState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutState;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;
import com.ralvavan.utils.widgets.galleryview.ZoomCenterGalleryAnimation;

import java.util.ArrayList;
import java.util.List;

import view.utils.Pixels;
import resources.ISDKDrawable;

/**
 * This class draws a container with an image with several labels overlaid on top of it.
 */
public class ImageComparatorElement extends LayoutElement<LEImageComparisonDescription> implements BitmapWrapper.BitmapWrapperListener
{
	/** Event handling. */
	private ImageComparatorTouchListener eventListener;
	/** Available images and thumbnails. */
	private BitmapWrapper firstImage, secondImage;
	/**
	 * Width/height aspect ratios of the last loaded main bitmaps; when they differ, the drawable
	 * in the back view is held at level 0 instead of following the cursor.
	 */
	private float firstRatio, secondRatio;
	/**
	 * Thumbnail wrappers (max size 128), one per description entry, filled only when
	 * hasMultipleImages() is true; the adapters receive their bitmaps through onValidBitmap and
	 * onInvalidBitmap.
	 */
	private List<BitmapWrapper> beforeImages, afterImages;
	/**
	 * Assigned inside the runnable posted by initViews, so both listeners stay null until that
	 * runnable has run; resetState and onStateChanged call onItemValidated on them.
	 */
	private LeftImageGalleryAdapter afterSelectionListener;
	private RightImageGalleryAdapter beforeSelectionListener;
	/** The position of the cursor which delimits both images, with 0 being the left-most and 10000 being the right-most. */
	private int cursorPosition;
	/** The imageviews. */
	private ImageView firstImageView, secondImageView, zoomImageView, leftArrow, rightArrow;
	/** The labels. */
	private TextView beforeLabel, afterLabel, popupText;
	/** The container for the labels. */
	private LinearLayout labelsContainer, selectorsContainer;
	/** The galleries which contain the miniatures of both images. */
	private GalleryAbsSpinnerNoInteraction beforeGallery, afterGallery;
	/**
	 * Preview popup shown above a gallery item; it is made non-touchable in initViews.
	 */
	private ArrowPopup popup;
	/** The adapters for the galleries. */
	private ImageComparatorAdapter beforeAdapter, afterAdapter;
	/** Is the element in front? **/
	private boolean active;
	/** Allow or deny the preview popup of the selectors. */
	private boolean interactionEnabled;
	/** Inverse image matrix and a buffer for mapping the touch point. */
	private Matrix inverseMatrix;
	/**
	 * Reused two-element buffer holding the touch x and y before and after mapping through
	 * inverseMatrix.
	 */
	private float[] touchPoint;
	/** The fading animation of the labels and the animations hiding and showing the selectors. */
	private AlphaAnimation fadeOutAnimation, hideSelectorsAnimation;
	/**
	 * Fades the selectors back in; it is paired with hideSelectorsAnimation, which fades them out.
	 */
	private AlphaAnimation showSelectorsAnimation;

	/**
	 * Creates the lists, animations and matrix before init(), because initViews configures these
	 * animations and the galleries' listeners capture the two lists.
	 */
	public ImageComparatorElement(Context context)
	{
		super(context);
		beforeImages = new ArrayList<BitmapWrapper>();
		afterImages = new ArrayList<BitmapWrapper>();
		// 5000 puts the divider in the middle of the 0–10000 range.
		cursorPosition = 5000;
		active = false;
		interactionEnabled = true;
		inverseMatrix = new Matrix();
		touchPoint = new float[2];
		fadeOutAnimation = new AlphaAnimation(1, 0);
		hideSelectorsAnimation = new AlphaAnimation(1, 0);
		showSelectorsAnimation = new AlphaAnimation(0, 1);
		// The description is not used here; images and captions are set up later in loadElement.
		init();
	}

	/**
	 * Returns true for an empty list, so a comparator without thumbnails can still reach the
	 * Loaded state in onValidBitmap.
	 */
	private boolean allLoaded(List<BitmapWrapper> items)
	{
		boolean allLoaded = true;
		for (BitmapWrapper item: items)
		{
			allLoaded &= item.loaded();
		}

		return allLoaded;
	}

	/**
	 * Builds the whole view tree in code. The galleries are created in a runnable posted to the
	 * handler rather than directly, so beforeGallery, afterGallery and both selection listeners
	 * stay null until the handler runs it; callers such as getLayoutState and setFactorScale check
	 * for null.
	 */
	private void initViews()
	{
		final int margin = Pixels.toPixels(10);
		// The ImageViews take all available space, the second one lies behind the first one.
		firstImageView = new ImageView(getContext());
		firstImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		secondImageView = new ImageView(getContext());
		secondImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The labels container has the same size as the element and holds the labels and the arrows.
		labelsContainer = new LinearLayout(getContext());
		labelsContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Animation for the labels, only the labels disappear.
		// The selectors are animated separately.
		fadeOutAnimation.setDuration(250);
		fadeOutAnimation.setInterpolator(new LinearInterpolator());
		fadeOutAnimation.setAnimationListener(this);
		// Arrows take a fixed width of 60 pixels and weight 0; setFactorScale later rescales this
		// width.
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(60, ViewGroup.LayoutParams.MATCH_PARENT, 0);
		arrowParams.gravity = Gravity.CENTER;
		// Width 1 with weight 1 makes the two labels split the width left over after the arrows
		// equally.
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		labelParams.gravity = Gravity.CENTER;
		leftArrow = new ImageView(getContext());
		leftArrow.setLayoutParams(arrowParams);
		leftArrow.setImageResource(ISDKDrawable.arrowLeft);
		leftArrow.setPadding(0, 0, margin, 0);
		rightArrow = new ImageView(getContext());
		rightArrow.setLayoutParams(arrowParams);
		rightArrow.setImageResource(ISDKDrawable.arrowRight);
		rightArrow.setPadding(margin, 0, 0, 0);
		beforeLabel = new TextView(getContext());
		beforeLabel.setLayoutParams(labelParams);
		beforeLabel.setTextSize(30);
		beforeLabel.setShadowLayer(1, 2, 2, 0x99000000);
		beforeLabel.setTextColor(0xffffffff);
		beforeLabel.setGravity(Gravity.CENTER);
		beforeLabel.setBackgroundColor(Color.TRANSPARENT);
		afterLabel = new TextView(getContext());
		afterLabel.setLayoutParams(labelParams);
		afterLabel.setTextSize(30);
		afterLabel.setShadowLayer(1, 2, 2, 0x99000000);
		afterLabel.setTextColor(0xffffffff);
		afterLabel.setGravity(Gravity.CENTER);
		afterLabel.setBackgroundColor(Color.TRANSPARENT);
		labelsContainer.addView(beforeLabel);
		labelsContainer.addView(leftArrow);
		labelsContainer.addView(rightArrow);
		labelsContainer.addView(afterLabel);
		popup = new ArrowPopup(getContext());
		popup.setTouchable(false);
		LinearLayout popupContainer = new LinearLayout(getContext());
		popupContainer.setOrientation(LinearLayout.VERTICAL);
		popupText = new TextView(getContext());
		popupText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupText.setPadding(margin, margin, margin, margin / 2);
		popupText.setGravity(Gravity.CENTER);
		popupText.setBackgroundColor(Color.TRANSPARENT);
		zoomImageView = new ImageView(getContext());
		zoomImageView.setMaxWidth(Pixels.toPixels(128));
		zoomImageView.setMaxHeight(Pixels.toPixels(128));
		zoomImageView.setAdjustViewBounds(true);
		zoomImageView.setPadding(margin, margin / 2, margin, margin);
		popupContainer.addView(popupText);
		popupContainer.addView(zoomImageView);
		popup.setContentView(popupContainer);
		// The selectors container holds the galleries, which are shown only when
		// displaying multiple images.
		selectorsContainer = new LinearLayout(getContext());
		// The selectors strip is 60 density-scaled pixels high and sits at the bottom of the
		// frame; setFactorScale multiplies this height by the parent scale.
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.toPixels(60), 0);
		containerParams.gravity = Gravity.BOTTOM;
		selectorsContainer.setLayoutParams(containerParams);
		showSelectorsAnimation.setDuration(250);
		showSelectorsAnimation.setInterpolator(new LinearInterpolator());
		showSelectorsAnimation.setAnimationListener(this);
		hideSelectorsAnimation.setDuration(250);
		hideSelectorsAnimation.setInterpolator(new LinearInterpolator());
		hideSelectorsAnimation.setAnimationListener(this);
		// Fill-after keeps the container at alpha 0 once the fade ends, until onAnimationEnd
		// removes the galleries and sets it to GONE, so it does not flash back to full opacity
		// first.
		hideSelectorsAnimation.setFillAfter(true);
		hideSelectorsAnimation.setFillEnabled(true);
		beforeAdapter = new ImageComparatorAdapter(getContext());
		afterAdapter = new ImageComparatorAdapter(getContext());
	    // Both galleries are configured the same way apart from the margins, adapter and listener;
	    // each listener is handed the matching thumbnail list and gallery.
	    handler.post(new Runnable()
	    {

            @Override
            public void run()
            {
                beforeGallery = new GalleryAbsSpinnerNoInteraction(getContext());
                LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
                galleryParams.topMargin = margin;
                galleryParams.rightMargin = margin / 2;
                beforeGallery.setLayoutParams(galleryParams);
                beforeGallery.setSpacing(0);
                beforeGallery.setGravity(Gravity.CENTER_VERTICAL);
                beforeGallery.setCenterItemSelected(true);
                beforeGallery.setAdapter(beforeAdapter);
                beforeGallery.setBackgroundResource(ISDKDrawable.galleryBackground);
                beforeGallery.setPadding(margin, margin, margin, margin);
                beforeGallery.setVelocityDecelerationCoeficiant(0.5f);
                beforeGallery.setFadingEdgeLength(margin * 2);
                beforeGallery.setHorizontalFadingEdgeEnabled(true);
                beforeGallery.setWaitForConfirmation(false);
                // The listener is stored in its field as it is created so that resetState and
                // onStateChanged can drive it directly.
                beforeGallery.addItemSelectedListener(beforeSelectionListener = new RightImageGalleryAdapter(ImageComparatorElement.this, beforeImages, beforeGallery));
                beforeGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);
                afterGallery = new GalleryAbsSpinnerNoInteraction(getContext());
                galleryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
                galleryParams.topMargin = margin;
                galleryParams.leftMargin = margin / 2;
                afterGallery.setLayoutParams(galleryParams);
                afterGallery.setSpacing(0);
                afterGallery.setGravity(Gravity.CENTER_VERTICAL);
                afterGallery.setCenterItemSelected(true);
                afterGallery.setAdapter(afterAdapter);
                afterGallery.setBackgroundResource(ISDKDrawable.galleryBackground);
                afterGallery.setPadding(margin, margin, margin, margin);
                afterGallery.setVelocityDecelerationCoeficiant(0.5f);
                afterGallery.setFadingEdgeLength(margin * 2);
                afterGallery.setHorizontalFadingEdgeEnabled(true);
                afterGallery.setWaitForConfirmation(false);
                afterGallery.addItemSelectedListener(afterSelectionListener = new LeftImageGalleryAdapter(ImageComparatorElement.this, afterImages, afterGallery));
                afterGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);
                selectorsContainer.addView(beforeGallery);
                selectorsContainer.addView(afterGallery);
            }
	    });
		// Order sets the z-order: the second image is at the bottom, the first image is drawn over
		// it, and the selectors and then the labels sit on top.
		addView(secondImageView);
		addView(firstImageView);
		addView(selectorsContainer);
		addView(labelsContainer);
	}

	/**
	 * Returns to the initial presentation: labels and selectors are shown, the divider is centred
	 * and both galleries go back to item 0. Interaction is turned off while the selections are
	 * applied, so the selection callbacks do not open preview popups, and it comes back 500 ms
	 * later.
	 */
	public void resetState()
	{
		showLabels();
		showSelectors();
		setCursorPosition(5000);
		if (hasMultipleImages())
		{
			// Each gallery is reset only if it has been created and its adapter holds items;
			// onItemValidated is called directly so that the main image follows the new selection.
			disableInteraction();
			if (beforeGallery != null && !beforeAdapter.isEmpty())
			{
				beforeGallery.setSelection(0);
				beforeSelectionListener.onItemValidated(0);
			}
			if (afterGallery != null && !afterAdapter.isEmpty())
			{
				afterGallery.setSelection(0);
				afterSelectionListener.onItemValidated(0);
			}
			
			enableInteractionDelayed();
		}
	}

	private void init()
	{
		eventListener = new ImageComparatorTouchListener(this);
		initViews();
	}

	/**
	 * Adds up the allocation size of every loaded thumbnail and of both main bitmaps; wrappers
	 * that are not loaded count as zero.
	 */
	protected long getMemoryUsage()
	{
		long memoryUsage = 0;
		for (BitmapWrapper wrapper: afterImages)
		{
			memoryUsage += wrapper.loaded() ? BitmapUtils.getAllocationByteCount(wrapper.get()) : 0;
		}
		for (BitmapWrapper wrapper: beforeImages)
		{
			memoryUsage += wrapper.loaded() ? BitmapUtils.getAllocationByteCount(wrapper.get()) : 0;
		}
		memoryUsage += firstImage.loaded() ? BitmapUtils.getAllocationByteCount(firstImage.get()) : 0;
		memoryUsage += secondImage.loaded() ? BitmapUtils.getAllocationByteCount(secondImage.get()) : 0;
		return memoryUsage;
	}

	@Override
	public void destroyElement()
	{
		// Main images are destroyed only when both exist, and thumbnails only when the lists were
		// filled, which mirrors the conditions used in loadElement.
		if (!isMissingImage())
		{
			firstImage.destroy();
			secondImage.destroy();
		}
		if (hasMultipleImages())
		{
			for (BitmapWrapper thumbnail: beforeImages)
			{
				thumbnail.destroy();
			}
			for (BitmapWrapper thumbnail: afterImages)
			{
				thumbnail.destroy();
			}
		}
	}

	/**
	 * Loads every wrapper that loadElement created; each result arrives asynchronously through
	 * onValidBitmap or onInvalidBitmap.
	 */
	@Override
	public void onStart()
	{
		if (!isMissingImage())
		{
			firstImage.load();
			secondImage.load();
		}
		if (hasMultipleImages())
		{
			for (BitmapWrapper thumbnail: beforeImages)
			{
				thumbnail.load();
			}
			for (BitmapWrapper thumbnail: afterImages)
			{
				thumbnail.load();
			}
		}
	}

	/**
	 * Creates the first main image from before entry 0 and the second from after entry 0, each
	 * capped at 512. If either is missing, the comparator stays without images and most methods
	 * become no-ops through isMissingImage. Thumbnails are created only when one side has more
	 * than one entry; otherwise the selectors are removed.
	 */
	@Override
	public void loadElement()
	{
		setLoadContentState(Status.LoadState.Loading);
		if (description.getBeforeImages().size() > 0 && description.getBeforeImages().get(0).getImage() != null)
		{
			firstImage = new BitmapWrapper(getContext(), description.getBeforeImages().get(0).getImage().getAbsoluteFilePath(), this);
			firstImage.setMaxSize(512);
			// preload only prepares the wrapper; the actual load is started in onStart.
			firstImage.preload();
		}

		if (description.getAfterImages().size() > 0 && description.getAfterImages().get(0).getImage() != null)
		{
			secondImage = new BitmapWrapper(getContext(), description.getAfterImages().get(0).getImage().getAbsoluteFilePath(), this);
			secondImage.setMaxSize(512);
			secondImage.preload();
		}

		// With one image missing the labels are hidden, and setCursorPosition, the seek methods
		// and load/unload all skip their work.
		if (isMissingImage())
		{
			Log.d("LEImageComparator", "After/before image not available, correct your document, the comparator will not be displayed and won't handle any events.");
			hideLabels();
		}
		if (hasMultipleImages())
		{
			for (LEImageComparisonDescription.ImagePair before: description.getBeforeImages())
			{
				// Falls back to the full image when an entry has no thumbnail, so every entry gets
				// a wrapper and the list indexes match the description indexes.
				FileSource source = before.getThumbnail() != null ? before.getThumbnail() : before.getImage();
				BitmapWrapper wrapper = new BitmapWrapper(getContext(), source.getAbsoluteFilePath(), this);
				wrapper.setMaxSize(128);
				beforeImages.add(wrapper);
				wrapper.preload();
			}
			for (LEImageComparisonDescription.ImagePair after: description.getAfterImages())
			{
				FileSource source = after.getThumbnail() != null ? after.getThumbnail() : after.getImage();
				BitmapWrapper wrapper = new BitmapWrapper(getContext(), source.getAbsoluteFilePath(), this);
				wrapper.setMaxSize(128);
				afterImages.add(wrapper);
				wrapper.preload();
			}
		}
		else
		{
			// Single-image comparators never show the galleries, so they are detached and the
			// container is set to GONE.
			hideSelectorViews();
		}

		if (!TextUtils.isEmpty(description.getBeforeCaption()))
		{
			beforeLabel.setText(description.getBeforeCaption());
		}
		if (!TextUtils.isEmpty(description.getAfterCaption()))
		{
			afterLabel.setText(description.getAfterCaption());
		}
		setBackgroundColor(description.getBackgroundColor());
		setFactorScale(1.0);
	}

	/**
	 * Sets the strip to GONE and detaches both galleries; showSelectors attaches them again, so
	 * the two methods must stay paired to avoid adding a view twice.
	 */
	void hideSelectorViews()
	{
		selectorsContainer.setVisibility(GONE);
		selectorsContainer.removeView(beforeGallery);
		selectorsContainer.removeView(afterGallery);
	}

	/**
	 * Marks the element as in front, which lets autoHideRunnable actually run the fade instead of
	 * rescheduling itself.
	 */
	@Override
	public void onResume()
	{
		active = true;
		scheduleAutoHide();
	}

	/**
	 * Replaces the back image with the full image of the chosen after entry, unloading the current
	 * bitmap first; positions outside the list are ignored, and the new bitmap arrives through
	 * onValidBitmap.
	 */
	void loadAfterImage(int position)
	{
		if (position >= 0 && position < description.getAfterImages().size())
		{
			if (secondImage.loaded())
			{
				secondImage.unload();
			}
			// A new wrapper is created instead of reusing the old one, so the identity checks in
			// onValidBitmap and onInvalidBitmap match against this instance.
			secondImage = new BitmapWrapper(getContext(), description.getAfterImages().get(position).getImage().getAbsoluteFilePath(), this);
			secondImage.load();
		}
	}

	void loadBeforeImage(int position)
	{
		if (position >= 0 && position < description.getBeforeImages().size())
		{
			if (firstImage.loaded())
			{
				firstImage.unload();
			}
			firstImage = new BitmapWrapper(getContext(), description.getBeforeImages().get(position).getImage().getAbsoluteFilePath(), this);
			firstImage.load();
		}
	}

	@Override
	public void unloadElement()
	{
		dismissPopupDelayed();
		if (!isMissingImage())
		{
			firstImage.unload();
			secondImage.unload();
		}
		if (hasMultipleImages())
		{
			for (BitmapWrapper thumbnail: beforeImages)
			{
				thumbnail.unload();
			}
			for (BitmapWrapper thumbnail: afterImages)
			{
				thumbnail.unload();
			}
		}
		if (getParentScale() != 0d)
		{
			setFactorScale(1d / getParentScale());
		}
		resetState();
		active = false;
	}

	/**
	 * Restarts the 5-second countdown that hides the selectors; it does nothing for single-image
	 * comparators or when the strip is not on screen.
	 */
	void scheduleAutoHide()
	{
		if (hasMultipleImages() && selectorsContainer.isShown())
		{
			cancelAutoHide();
			handler.postDelayed(autoHideRunnable, 5000);
		}
	}

	/** Shows a popup with the thumbnail at the given index above the anchor. */
	void showPreviewAt(final int index, final List<BitmapWrapper> images, final View anchor)
	{
		// The popup appears only while interaction is enabled and only when the direct parent is
		// exactly LayoutContainer; the work is posted to the handler so the popup is shown from
		// the handler's queue.
		if (interactionEnabled && getParent().getClass().equals(LayoutContainer.class) && index > 0 && index < images.size())
			handler.post(new Runnable()
			{
				@Override
				public void run() {
					popupText.setText(String.valueOf(index + 1) + " / " + beforeImages.size());
					if (images.get(index).loaded())
					{
						zoomImageView.setImageBitmap(images.get(index).get());
					}
					popup.show(anchor);
				}
			});
	}

	/**
	 * Starts the 250 ms fade only when the labels are visible; onAnimationEnd then sets them to
	 * GONE.
	 */
	void fadeOutLabels()
	{
		if (labelsContainer.getVisibility() == VISIBLE)
		{
			labelsContainer.startAnimation(fadeOutAnimation);
		}
	}

	/**
	 * Reattaches the galleries and fades the strip in only if it is not already visible, then
	 * restarts the auto-hide countdown in either case.
	 */
	void showSelectors()
	{
		if (hasMultipleImages())
		{
			if (!(selectorsContainer.getVisibility() == VISIBLE))
			{
				showSelectorsAnimation.reset();
				showSelectorsAnimation.setStartTime(-1);
				selectorsContainer.clearAnimation();
				selectorsContainer.startAnimation(showSelectorsAnimation);
				// These additions rely on hideSelectorViews having removed the galleries when the
				// strip was hidden.
				selectorsContainer.addView(beforeGallery);
				selectorsContainer.addView(afterGallery);
				selectorsContainer.setVisibility(VISIBLE);
			}
			scheduleAutoHide();
		}
	}

	/**
	 * Cancels any pending countdown and posts the hide runnable right away, which still only
	 * animates while the element is active.
	 */
	void hideSelectors()
	{
		if (hasMultipleImages() && selectorsContainer.isShown())
		{
			cancelAutoHide();
			selectorsContainer.clearAnimation();
			handler.post(autoHideRunnable);
		}
	}

	/**
	 * Converts a touch into a cursor position in bitmap space, so the divider lands under the
	 * finger even when the image is scaled. For example, with a 400-pixel-wide bitmap, a touch
	 * that maps to x = 100 gives 100 / 400 × 10000 = 2500. Points left of the bitmap give 0 and
	 * points past its width give 10000.
	 */
	void onTouchSeek(Constants.Point2 location)
	{
		// Map the touch point into the coordinates of the image.
		firstImageView.getImageMatrix().invert(inverseMatrix);
		touchPoint[0] = (float)location.x;
		touchPoint[1] = (float)location.y;
		inverseMatrix.mapPoints(touchPoint);
		// Nothing happens until both main images exist and are loaded, because the width of the
		// first bitmap is needed.
		if (isMissingImage() || !firstImage.loaded() || !secondImage.loaded());
		else if (touchPoint[0] <= 0f) setCursorPosition(0);
		else if (touchPoint[0] >= firstImage.get().getWidth()) setCursorPosition(10000);
		else setCursorPosition((int)((touchPoint[0] / firstImage.get().getWidth()) * 10000));
	}

	/**
	 * Restores a saved GalleryState: it hides the selectors, labels and popup, applies the saved
	 * cursor position, and moves each gallery only when the saved index differs from the current
	 * selection and is within the description's list.
	 */
	@Override
	public void onStateChanged(LayoutState base)
	{
		GalleryState state = (GalleryState)base;
		if (state == null) return;
		// This runs in a posted runnable, so the hiding happens after the rest of this method.
		resetSelectors();
		setCursorPosition(state.getCursorPosition());

		// Same pattern as resetState: while the restored selections are applied, interaction is
		// off, and it comes back 500 ms later.
		disableInteraction();
		// A NOOP if the position hasn't changed.
		if (state.getBeforeIndex() != beforeGallery.getSelectedItemPosition() && state.getBeforeIndex() >= 0 && state.getBeforeIndex() < description.getBeforeImages().size())
		{
			beforeGallery.setSelection(state.getBeforeIndex());
			beforeSelectionListener.onItemValidated(state.getBeforeIndex());
		}
		if (state.getAfterIndex() != afterGallery.getSelectedItemPosition() && state.getAfterIndex() >= 0 && state.getAfterIndex() < description.getAfterImages().size())
		{
			afterGallery.setSelection(state.getAfterIndex());
			afterSelectionListener.onItemValidated(state.getAfterIndex());
		}
		
		enableInteractionDelayed();
	}

	/**
	 * Moves the cursor by a drag distance relative to the view width, using the first drawable's
	 * current level as the start. For example, level 5000 with a 1000-pixel-wide view and a
	 * distance of 200 gives 5000 − 2000 = 3000. The result is clamped to 0–10000.
	 */
	void seekByDistance(float distance)
	{
		if (isMissingImage() || !firstImage.loaded() || !secondImage.loaded());
		else
		{
			setCursorPosition(Math.max(0, Math.min(10000, (int)(firstImageView.getDrawable().getLevel() + -distance / firstImageView.getWidth() * 10000))));
		}
	}

	/**
	 * Captures the cursor and both gallery selections; −1 stands for a selection that cannot be
	 * read yet because the galleries have not been created.
	 */
	@Override
	public LayoutState getLayoutState()
	{
		GalleryState state = new GalleryState();
		state.setCursorPosition(cursorPosition);
		state.setBeforeIndex(beforeGallery != null ? beforeGallery.getSelectedItemPosition() : -1);
		state.setAfterIndex(beforeGallery != null ? afterGallery.getSelectedItemPosition() : -1);
		return state;
	}

	/**
	 * For full-screenable content, hides the selectors, labels and popup and then removes the
	 * galleries.
	 */
	@Override
	public void refresh()
	{
		if (hasValidContent())
		{
			resetSelectors();
			hideSelectorViews();
		}
	}

	public void onDetachedFromLayout()
	{
		return;
	}

	/**
	 * The fade-out applied to the labels ends by hiding them, and the hide animation applied to
	 * the selectors ends by detaching the galleries; the show animation needs no follow-up.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		super.onAnimationEnd(animation);
		if (animation == fadeOutAnimation)
		{
			hideLabels();
		}
		else if (animation == hideSelectorsAnimation)
		{
			hideSelectorViews();
		}
	}

	/**
	 * A main bitmap that fails to load leaves a transparent view; a failing thumbnail is handed to
	 * the adapter of the list that holds it.
	 */
	@Override
	public void onInvalidBitmap(BitmapWrapper bitmap, Throwable throwable)
	{
		if (bitmap == firstImage) firstImageView.setImageResource(android.R.color.transparent);
		else if (bitmap == secondImage) secondImageView.setImageResource(android.R.color.transparent);
		else if (beforeImages.contains(bitmap)) beforeAdapter.onInvalidBitmap(bitmap, throwable);
		else if (afterImages.contains(bitmap)) afterAdapter.onInvalidBitmap(bitmap, throwable);
	}

	/**
	 * Routes a decoded bitmap by wrapper identity: the first image gets the divider drawable, the
	 * second gets the level-clipped drawable, and thumbnails go to their adapters. After each
	 * delivery it checks whether the whole element has finished loading and updates the back
	 * drawable's level.
	 */
	@Override
	public void onValidBitmap(BitmapWrapper bitmap, Bitmap bitmapObject)
	{
		if (bitmapObject == null)
			return;
		if (bitmap == firstImage)
		{
			ComparatorDividerDrawable prev = new ComparatorDividerDrawable(getContext().getResources(), bitmapObject);
			firstImageView.setImageDrawable(prev);
			prev.setLevel(cursorPosition);
			// The ratio is recorded so that setCursorPosition and the level update below can
			// compare it with the other image.
			firstRatio = (float)bitmapObject.getWidth() / (float)bitmapObject.getHeight();
		}
		else if (bitmap == secondImage)
		{
			LevelClipDrawable next = new LevelClipDrawable(getContext().getResources(), bitmapObject);
			secondImageView.setImageDrawable(next);
			next.setLevel(cursorPosition);
			secondRatio = (float)bitmapObject.getWidth() / (float)bitmapObject.getHeight();
		}
		else if (beforeImages.contains(bitmap)) beforeAdapter.onValidBitmap(bitmap, bitmapObject);
		else if (afterImages.contains(bitmap)) afterAdapter.onValidBitmap(bitmap, bitmapObject);
		// Loaded is reported only once both main images and every thumbnail are loaded; allLoaded
		// returns true for empty lists.
		if (!isMissingImage() && firstImage.loaded() && secondImage.loaded() && allLoaded(beforeImages) && allLoaded(afterImages))
		{
			setLoadContentState(Status.LoadState.Loaded);
		}
		Drawable drawable = secondImageView.getDrawable();
		if (drawable != null && (bitmap == firstImage || bitmap == secondImage) && firstImage.loaded() && secondImage.loaded())
		{
			// Re-applies the rule from setCursorPosition once both images are present, since
			// whichever image arrives second may change the ratio comparison.
			drawable.setLevel(firstRatio != secondRatio ? 0 : cursorPosition);
		}
	}

	/**
	 * Pushes the level to both drawables and stores it; it skips the update when an image is
	 * missing or the value is unchanged. The back drawable stays at 0 whenever the two aspect
	 * ratios differ.
	 */
	void setCursorPosition(int position)
	{
		if (isMissingImage());
		else if (position == cursorPosition);
		else
		{
			Drawable prev = firstImageView.getDrawable();
			if (prev != null) prev.setLevel(position);
			Drawable next = secondImageView.getDrawable();
			// A drawable is still null while its bitmap has not arrived; onValidBitmap applies the
			// stored cursorPosition once it does.
			if (next != null) next.setLevel(firstRatio != secondRatio ? 0 : position);
			cursorPosition = position;
		}
	}

	/**
	 * Scales the labels, arrows, selector strip and gallery padding by the parent scale; nothing
	 * beyond the base call happens until the element sits in a layout container.
	 */
	@Override
	public void setFactorScale(double scale)
	{
		super.setFactorScale(scale);
		if (getLayoutContainerParent() == null);
		else
		{
			// Example: a screen-fit scale of 1 and a parent scale of 2 give 60, which is converted
			// by Pixels.toDp and used as the label text size.
			int size = Pixels.toDp((int)(getLayoutContainerParent().getScreenFitScale() * 30 * getParentScale()));
			beforeLabel.setTextSize(size);
			afterLabel.setTextSize(size);
			// Example: a parent scale of 0.5 gives arrows 30 pixels wide; the strip height and the
			// gallery padding scale the same way.
			int arrowWidth = (int)(60 * getParentScale());
			rightArrow.getLayoutParams().width = arrowWidth;
			leftArrow.getLayoutParams().width = arrowWidth;
			selectorsContainer.getLayoutParams().height = (int)(Pixels.toPixels(60) * getParentScale());
			int galleryPadding = Pixels.toDp((int)(10 * getParentScale()));
			if (afterGallery != null) afterGallery.setPadding(galleryPadding, galleryPadding, galleryPadding, galleryPadding);
			if (beforeGallery != null) beforeGallery.setPadding(galleryPadding, galleryPadding, galleryPadding, galleryPadding);
		}
	}

	/**
	 * Only the preview popup in showPreviewAt checks this flag.
	 */
	private void disableInteraction()
	{
		interactionEnabled = false;
	}

	/**
	 * The 500 ms delay lets gallery selections made in code settle before previews can appear
	 * again.
	 */
	private void enableInteractionDelayed()
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				interactionEnabled = true;
			}
		}, 500);
	}
	
	/**
	 * The content counts as valid exactly when the description is full-screenable.
	 */
	boolean hasValidContent()
	{
		return description.isFullScreenable();
	}

	void cancelAutoHide()
	{
		handler.removeCallbacks(autoHideRunnable);
	}

	/**
	 * Dismisses the popup after 500 ms, so a popup that is still showing is closed shortly after
	 * unloading.
	 */
	void dismissPopupDelayed()
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				popup.dismiss();
			}
		}, 500);
	}

	/**
	 * Everything runs in one posted runnable, so the animation is cleared before the galleries are
	 * detached, and labels and popup are hidden in the same pass.
	 */
	void resetSelectors()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				selectorsContainer.clearAnimation();
				hideSelectorViews();
				hideLabels();
				popup.dismiss();
			}
		});
	}

	void hideLabels()
	{
		labelsContainer.setVisibility(GONE);
	}

	/**
	 * Both main wrappers are created only in loadElement, so this stays true until loadElement has
	 * run and holds when either image entry has no file.
	 */
	boolean isMissingImage()
	{
		return (firstImage == null || secondImage == null);
	}

	boolean isSelectorsVisible()
	{
		return selectorsContainer.getVisibility() == VISIBLE;
	}

	/**
	 * More than one entry on either side is enough to enable thumbnails, galleries and auto-hide.
	 */
	boolean hasMultipleImages()
	{
		return description.getAfterImages().size() > 1 || description.getBeforeImages().size() > 1;
	}

	void showLabels()
	{
		labelsContainer.setVisibility(VISIBLE);
	}

	GalleryAbsSpinnerNoInteraction getAfterGallery()
	{
		return afterGallery;
	}

	GalleryAbsSpinnerNoInteraction getBeforeGallery()
	{
		return beforeGallery;
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener()
	{
		return eventListener;
	}

	View getSelectorsContainer()
	{
		return selectorsContainer;
	}

	/**
	 * Fades the selectors out when the countdown ends; onAnimationEnd then detaches the galleries.
	 * When the element is not active, scheduleAutoHide starts a new 5-second wait instead.
	 */
	private final Runnable autoHideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (active) // Only animate the selectors away while active, otherwise reschedule.
			{
				selectorsContainer.clearAnimation();
				hideSelectorsAnimation.reset();
				hideSelectorsAnimation.setStartTime(-1);
				selectorsContainer.startAnimation(hideSelectorsAnimation);
			}
			else scheduleAutoHide();
		}
	};
}
