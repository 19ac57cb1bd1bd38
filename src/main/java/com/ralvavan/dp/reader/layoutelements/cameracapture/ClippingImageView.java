/*
 * A FrameLayout that shows one image under two ratio-locked rectangle selectors (hRectView and
 * vRectView), with a cancel button and a save button in a bar at the top right. The constructor
 * runs init, which builds the views, then their layout params, then the listeners, then adds the
 * children, in that order. Each time the image view's bounds change, the orientation style is
 * applied and both selections are rebuilt. They keep their relative positions unless a new picture
 * was set. While the user drags, each selector calls computeLimit here to hold its aspect ratio,
 * and a linked selector mirrors moves and resizes onto its partner. Save asks for storage
 * permission through Dexter, then writes each selection as a JPEG and reports every written path
 * to the listener.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import view.utils.Pixels;
import view.utils.ViewUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.framework.utils.widgets.RectSelectionTool;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.CameraView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.reader.stats.ResourceIds;
import app.reader.stats.ViewIds;

/**
 * Serves as selection listener, limit executor and click handler for both inner selection views
 * and both buttons.
 */
public class ClippingImageView extends FrameLayout implements RectSelectionTool.SelectionListener, View.OnClickListener,
		RectSelectionTool.IRectLimitSelectionToolExecutor {
	protected ImageView imageView;
	protected RectSelectionView hRectView;
	protected RectSelectionView vRectView;
	protected RelativeLayout buttonLayout;
	protected Button saveButton;
	protected Button cancelButton;
	/**
	 * The handle bitmaps are drawn at the bottom-right corner of a selection. They are loaded only
	 * in two-ratio or square mode, so drawSelection checks loaded() before using them.
	 */
	protected BitmapWrapper handleBitmap;
	protected BitmapWrapper activeHandleBitmap;

	protected FrameLayout.LayoutParams imageLayoutParams;
	protected FrameLayout.LayoutParams selectionLayoutParams;
	protected FrameLayout.LayoutParams buttonBarLayoutParams;
	protected RelativeLayout.LayoutParams saveLayoutParams;
	protected RelativeLayout.LayoutParams cancelLayoutParams;

	protected OnClippingImageViewListener listener;

	/**
	 * Read only by initViews. When true, hRatio is replaced by 1 / vRatio and both selectors are
	 * shown.
	 */
	protected boolean square = false;
	/**
	 * Target files for the two crops; a null or empty path makes saveCrop fall back to
	 * CameraView.getOutputMediaFile(1).
	 */
	protected String hFilePath;
	protected String vFilePath;

	/**
	 * Set by the three image setters to the URL, the resource id as a decimal string, or the URI
	 * path.
	 */
	protected String picturePath = "";
	protected Paint unselectedPaint = new Paint();
	protected Paint cornerPaint = new Paint();
	protected Paint selectedPaint = new Paint();
	/**
	 * Static, so all instances share it; initViews overwrites the 250 default with 65 dp in
	 * pixels. It is the selectors' minimum size, the floor in computeRatioRect and the width
	 * threshold in toRelativeRect.
	 */
	public static int minRectSize = 250;
	/**
	 * Equal ratios switch to single-selection mode: vRectView is hidden and only the hRectView
	 * crop is saved.
	 */
	protected float vRatio; // w/h
	protected float hRatio; // w/h

	/**
	 * Set by recordOrientation when the user touches a linked selector in that orientation, and
	 * cleared by each image setter. While landscapeAdjusted is set, applyPortraitStyle does not
	 * re-link vRectView to hRectView, and portraitAdjusted blocks the opposite link in the same
	 * way.
	 */
	protected boolean portraitAdjusted;
	protected boolean landscapeAdjusted;

	public ClippingImageView(Context context, float vRatio, float hRatio) {
		super(context);
		this.vRatio = vRatio;
		this.hRatio = hRatio;
		init();
	}

	/**
	 * A selector that can drive a partner selector. Plain moves keep the partner centred on this
	 * selection, and edge drags scale the partner by the same width factor.
	 */
	public class RectSelectionView extends RectSelectionTool {
		/**
		 * The partner that receives mirrored gestures; null disables mirroring.
		 */
		protected RectSelectionView rectViewWhichCacthGesture;
		/**
		 * Set when a scroll is not an edge drag, meaning the whole rectangle moves. The next
		 * onTouchEvent then does not forward the event, because constrainSelection already
		 * re-centres the partner, and it clears the flag.
		 */
		protected boolean skipNextTouch;

		public RectSelectionView(Context context, Rect availableSurface, Rect selection, SelectionListener listener) {
			super(context, availableSurface, selection, listener);
		}

		/**
		 * The base constraint runs first, so the partner is centred on the final, limited
		 * selection.
		 */
		@Override
		protected void constrainSelection(boolean animate) {
			super.constrainSelection(animate);
			if (rectViewWhichCacthGesture != null) {
				rectViewWhichCacthGesture.centerSelectionAt(getSelection().centerX(), getSelection().centerY());
			}
		}

		/**
		 * Acts only in two-ratio mode. It marks the current orientation as adjusted so that the
		 * other orientation's style leaves the gesture links as they are.
		 */
		private void recordOrientation() {
			if (hRatio != vRatio) {
				if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					portraitAdjusted = true;
				} else if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					landscapeAdjusted = true;
				}
			}
		}

		/**
		 * Measures the selection width before and after the base scroll and zooms the partner by
		 * their quotient. For example, a drag from 400 to 500 px zooms the partner by 1.25, and
		 * the partner is then constrained without animation.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float newWidth = 0;
			float oldWidth = 0;
			if (isAnyEdgeDragged()) {
				oldWidth = getSelection().width();
			} else {
				skipNextTouch = true;
			}

			boolean returnValue = super.onScroll(e1, e2, distanceX, distanceY);

			if (isAnyEdgeDragged() && rectViewWhichCacthGesture != null) {
				newWidth = getSelection().width();
				rectViewWhichCacthGesture.zoomSelection(newWidth / oldWidth);
				rectViewWhichCacthGesture.constrainSelection(false);
			}

			return returnValue;
		}

		/**
		 * The base handling runs first. With a partner linked and no skip pending, the orientation
		 * is recorded and the event is also sent to the partner's base handler; the two results
		 * are OR-ed. Otherwise a pending skip is cleared or the orientation is recorded.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean touchResult = super.onTouchEvent(event);

			if (rectViewWhichCacthGesture != null && !skipNextTouch) {
				//record orientation before handle other rectView touch event
				recordOrientation();
				touchResult |= rectViewWhichCacthGesture.onTouchEventDirect(event);
			} else {
				if (skipNextTouch) {
					skipNextTouch = false;
				} else if (!skipNextTouch) {
					//record orientation after handle other rectView touch event
					recordOrientation();
				}
			}

			return touchResult;
		}

		/**
		 * Runs only RectSelectionTool's handling, so a partner receiving a forwarded event does
		 * not forward it again, even when both views are linked to each other.
		 */
		public boolean onTouchEventDirect(MotionEvent event) {
			return super.onTouchEvent(event);
		}

		public RectSelectionView getRectViewWhichCacthGesture() {
			return rectViewWhichCacthGesture;
		}

		public void setRectViewWhichCacthGesture(RectSelectionView rectView) {
			rectViewWhichCacthGesture = rectView;
		}

	}

	/**
	 * Returns a copy of triggerView's selection reshaped to width/height = ratio; with ratio <= 0
	 * the copy is unchanged. wFake is the width change that matches the current height, and hFake
	 * is the height change that matches the current width; both are truncated to int. For example,
	 * a 400x200 selection with ratio 1.5 gives wFake = -100 and hFake = 66. On a top-left drag,
	 * 1.5 < 2.0, so left moves right by 100 and the result is 300x200. A corner drag moves the
	 * edges next to the dragged corner, while a side drag spreads the correction evenly over the
	 * two perpendicular edges.
	 */
	public RectF computeRatioRect(float ratio, RectSelectionTool triggerView) {
		RectF imagePos = new RectF(triggerView.getSelection());

		if (ratio > 0) {
			int wFake = (int) (imagePos.height() * ratio - imagePos.width());
			int hFake = (int) (imagePos.width() / ratio - imagePos.height());

			// Both ratios are rounded to two decimals, so 1.499 and 1.5 compare equal and no
			// correction happens.
			float curRatio = Math.round(imagePos.width() / imagePos.height() * 100) / 100f; //curr image ratio
			float newRatio = Math.round(ratio * 100) / 100f; //new image ratio

			if (curRatio != newRatio) {

				boolean correctSizeWithHeight = true;

				if (triggerView.isDraggingLeft() && triggerView.isDraggingTop()) {

					if (ratio >= imagePos.width() / imagePos.height()) {
						imagePos.top -= hFake;
					} else {
						imagePos.left -= wFake;
					}
					correctSizeWithHeight = false;

				} else if (triggerView.isDraggingRight() && triggerView.isDraggingBottom()) {

					if (ratio >= imagePos.width() / imagePos.height()) {
						imagePos.bottom += hFake;
					} else {
						imagePos.right += wFake;
					}
					correctSizeWithHeight = false;

				} else if (triggerView.isDraggingLeft() && triggerView.isDraggingBottom()) {

					if (ratio >= imagePos.width() / imagePos.height()) {
						imagePos.bottom += hFake;
					} else {
						imagePos.left -= wFake;
					}
					correctSizeWithHeight = false;

				} else if (triggerView.isDraggingRight() && triggerView.isDraggingTop()) {

					if (ratio >= imagePos.width() / imagePos.height()) {
						imagePos.top -= hFake;
					} else {
						imagePos.right += wFake;
					}
					correctSizeWithHeight = false;

				} else {

					// A single-edge drag: a horizontal drag fixes the height about the centre and
					// a vertical drag fixes the width, each side taking half of hFake or wFake.
					if (triggerView.isDraggingLeft() || triggerView.isDraggingRight()) {
						imagePos.top -= (hFake / 2);
						imagePos.bottom += (hFake / 2);
						correctSizeWithHeight = false;
					} else if (triggerView.isDraggingTop() || triggerView.isDraggingBottom()) {
						imagePos.left -= (wFake / 2);
						imagePos.right += (wFake / 2);
						correctSizeWithHeight = false;
					}
				}

				curRatio = Math.round(imagePos.width() / imagePos.height() * 100) / 100f; //new image ratio after correction
				newRatio = Math.round(ratio * 100) / 100f; //new image ratio

				// correctSizeWithHeight stays true only when no edge is flagged as dragged. This
				// applies a symmetric fallback correction once the ratio still differs and the
				// height is non-zero.
				if (curRatio != newRatio && correctSizeWithHeight && imagePos.height() != 0) {
					if (ratio >= imagePos.width() / imagePos.height()) {
						imagePos.top -= hFake / 2;
						imagePos.bottom += hFake / 2;
					} else if (ratio < imagePos.width() / imagePos.height()) {
						imagePos.left -= wFake / 2;
						imagePos.right += wFake / 2;
					}
				}
			}

			float cx = imagePos.centerX();
			float cy = imagePos.centerY();

			// Only the first matching clamp applies. A selection at least as tall or as wide as
			// the surface snaps to the surface on that axis, and the other axis shifts by half of
			// the wFake or hFake computed before. A selection shorter or narrower than minRectSize
			// grows to minRectSize on that axis around its centre, with the other side derived
			// from ratio.
			if (imagePos.height() >= triggerView.getAvailableSurface().height()) {
				imagePos.top = triggerView.getAvailableSurface().top;
				imagePos.bottom = triggerView.getAvailableSurface().bottom;
				imagePos.left -= wFake / 2;
				imagePos.right += wFake / 2;
			} else if (imagePos.width() >= triggerView.getAvailableSurface().width()) {
				imagePos.left = triggerView.getAvailableSurface().left;
				imagePos.right = triggerView.getAvailableSurface().right;
				imagePos.top -= hFake / 2;
				imagePos.bottom += hFake / 2;
			} else if (imagePos.height() < minRectSize) {
				imagePos.top = cy - minRectSize / 2;
				imagePos.bottom = cy + minRectSize / 2;
				imagePos.left = cx - (int) (imagePos.height() * ratio / 2);
				imagePos.right = cx + (int) (imagePos.height() * ratio / 2);
			} else if (imagePos.width() < minRectSize) {
				imagePos.left = cx - minRectSize / 2;
				imagePos.right = cx + minRectSize / 2;
				imagePos.top = cy - (int) (imagePos.width() / ratio / 2);
				imagePos.bottom = cy + (int) (imagePos.width() / ratio / 2);
			}
		}
		return imagePos;
	}

	/**
	 * Identity picks the ratio for each selector; any other view gets an empty RectF.
	 */
	@Override
	public RectF computeLimit(RectSelectionTool triggerView) {
		if (triggerView == hRectView) {
			return computeRatioRect(hRatio, triggerView);
		} else if (triggerView == vRectView) {
			return computeRatioRect(vRatio, triggerView);
		}
		return new RectF();
	}

	@Override
	public void onSelectionStart() {
	}

	@Override
	public void onSelectionEnd() {
	}

	/**
	 * Called for each selection rectangle. A rectangle equal to hRectView's selection gets
	 * selectedPaint and the active handle; anything else gets unselectedPaint. The edge lines are
	 * inset by half the stroke width so the stroke lies inside rect.
	 */
	@Override
	public void drawSelection(Canvas canvas, RectF rect) {
		Paint usedPaint;
		if (rect.equals(hRectView.getSelection())) {
			usedPaint = selectedPaint;

			if (activeHandleBitmap.loaded()) {
				float left = rect.right - activeHandleBitmap.get().getWidth() - usedPaint.getStrokeWidth();
				float top = rect.bottom - activeHandleBitmap.get().getHeight() - usedPaint.getStrokeWidth();
				Paint pt = new Paint();
				canvas.drawBitmap(activeHandleBitmap.get(), left, top, pt);
			}
		} else {
			usedPaint = unselectedPaint;

			if (handleBitmap.loaded()) {
				float left = rect.right - handleBitmap.get().getWidth() - usedPaint.getStrokeWidth();
				float top = rect.bottom - handleBitmap.get().getHeight() - usedPaint.getStrokeWidth();
				Paint pt = new Paint();
				canvas.drawBitmap(handleBitmap.get(), left, top, pt);
			}
		}

		canvas.drawLine(rect.left + usedPaint.getStrokeWidth() / 2, rect.top, rect.left + usedPaint.getStrokeWidth() / 2, rect.bottom, usedPaint);
		canvas.drawLine(rect.right - usedPaint.getStrokeWidth() / 2, rect.top, rect.right - usedPaint.getStrokeWidth() / 2, rect.bottom, usedPaint);
		canvas.drawLine(rect.left, rect.top + usedPaint.getStrokeWidth() / 2, rect.right, rect.top + usedPaint.getStrokeWidth() / 2, usedPaint);
		canvas.drawLine(rect.left, rect.bottom - usedPaint.getStrokeWidth() / 2, rect.right, rect.bottom - usedPaint.getStrokeWidth() / 2, usedPaint);

		// White marks the emphasised rectangle: hRectView in landscape and single-ratio mode,
		// vRectView in portrait. That rectangle alone gets the nine-patch shadow, grown by the
		// drawable's padding, and 10 dp corner squares.
		if (usedPaint.getColor() == Color.WHITE) {
			NinePatchDrawable shadow = (NinePatchDrawable) getResources().getDrawable(ResourceIds.selectionShadow);
			Rect ptRect = new Rect();
			shadow.getPadding(ptRect);
			shadow.setBounds((int) rect.left - ptRect.left, (int) (rect.top - ptRect.top), (int) rect.right + ptRect.right, (int) (rect.bottom + ptRect.left));
			shadow.draw(canvas);

			int cornerSize = Pixels.toPixels(10);
			drawCorner(canvas, rect.left, rect.top, cornerSize, cornerPaint);
			drawCorner(canvas, rect.left, rect.bottom, cornerSize, cornerPaint);
			drawCorner(canvas, rect.right, rect.top, cornerSize, cornerPaint);
			drawCorner(canvas, rect.right, rect.bottom, cornerSize, cornerPaint);
		}
	}

	/**
	 * Must run first in init, because initLayoutParams reads saveButton's id and addViews adds
	 * these views. Before any drawable is set, getImageBounds falls back to the display size. The
	 * 1x1 selections are placeholders that updateSelections replaces.
	 */
	protected void initViews() {
		minRectSize = Pixels.toPixels(65);
		cornerPaint.setColor(Color.WHITE);
		imageView = new ImageView(getContext());
		hRectView = new RectSelectionView(getContext(), getImageBounds(), new Rect(0, 0, 1, 1), this);
		vRectView = new RectSelectionView(getContext(), getImageBounds(), new Rect(0, 0, 1, 1), this);
		buttonLayout = new RelativeLayout(getContext());
		saveButton = new Button(getContext());
		cancelButton = new Button(getContext());

		int disableFilterColor = 0xFF999999;

		saveButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(disableFilterColor, PorterDuff.Mode.SRC_ATOP)));
		cancelButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(disableFilterColor, PorterDuff.Mode.SRC_ATOP)));

		imageView.setAdjustViewBounds(true);
		hRectView.setLimitExecutor(this);
		hRectView.setMinimumRectSize(minRectSize);
		// Only hRectView drives vRectView at the start; the orientation styles change the links
		// later.
		hRectView.setRectViewWhichCacthGesture(vRectView);

		vRectView.setLimitExecutor(this);
		vRectView.setMinimumRectSize(minRectSize);

		handleBitmap = new BitmapWrapper(getContext(), ResourceIds.handle, null);
		activeHandleBitmap = new BitmapWrapper(getContext(), ResourceIds.activeHandle, null);

		// In single-ratio mode selectedPaint is set once here and the handles are never loaded. In
		// two-ratio mode the paints come from applyPortraitStyle and applyLandscapeStyle.
		if (vRatio == hRatio) {
			vRectView.setVisibility(INVISIBLE);
			selectedPaint.setColor(Color.WHITE);
			selectedPaint.setStrokeWidth(Pixels.toPixels(5));
		} else {
			handleBitmap.load();
			activeHandleBitmap.load();
		}

		// Square mode makes hRatio the reciprocal of vRatio; for example, vRatio 0.75 gives about
		// 1.333. It also re-shows vRectView, even if the check above hid it.
		if (square) {
			hRatio = 1 / vRatio;
			vRectView.setVisibility(VISIBLE);
			handleBitmap.load();
			activeHandleBitmap.load();
		}

		// The id is needed because cancelLayoutParams places the cancel button ABOVE saveButton by
		// id.
		saveButton.setId(ViewIds.saveButton);

		ViewUtils.applyBackground(cancelButton, getResources().getDrawable(ResourceIds.cancelButtonBackground));
		ViewUtils.applyBackground(saveButton, getResources().getDrawable(ResourceIds.saveButtonBackground));

	}

	/**
	 * The image and both selectors fill the frame and share selectionLayoutParams. The button bar
	 * takes full height at the top right, with save centred and cancel above it, using 7 dp
	 * vertical margins.
	 */
	public void initLayoutParams() {
		int margin = Pixels.toPixels(7);
		imageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		imageLayoutParams.gravity = Gravity.CENTER;

		selectionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		selectionLayoutParams.gravity = Gravity.CENTER;

		buttonBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		buttonBarLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

		cancelLayoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		saveLayoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		cancelLayoutParams.setMargins(0, margin, 0, margin);
		cancelLayoutParams.addRule(RelativeLayout.ABOVE, saveButton.getId());
		cancelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		saveLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	@SuppressLint("NewApi")
	public void setupListeners() {
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// Reacts only when the bounds actually change. It restyles for the current orientation and
		// then rebuilds the selections while keeping their relative positions.
		imageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {

					if (ClippingImageView.this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						applyPortraitStyle();
					} else if (ClippingImageView.this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						applyLandscapeStyle();
					}

					// Image got layed out
					updateSelections(false);
				}
			}

		});
	}

	/**
	 * The order of addView sets the drawing order: image, vRectView, hRectView, then the buttons
	 * on top. The orientation styles later reorder the stack with bringChildToFront.
	 */
	public void addViews() {
		buttonLayout.addView(cancelButton, cancelLayoutParams);
		buttonLayout.addView(saveButton, saveLayoutParams);
		addView(imageView, imageLayoutParams);
		addView(vRectView, selectionLayoutParams);
		addView(hRectView, selectionLayoutParams);
		addView(buttonLayout, buttonBarLayoutParams);
	}

	/**
	 * Computes the drawn image area in this layout's coordinates from the matrix scale alone,
	 * centring it in imageView. For example, a 1000x500 drawable at scale 0.5 in a 600x400 view at
	 * (0,0) gives Rect(50, 75, 550, 325).
	 */
	protected Rect getImageBounds() {
		Rect ret;
		Drawable drawable = imageView.getDrawable();
		Matrix imageMatrix = this.imageView.getImageMatrix();

		if (imageMatrix != null && drawable != null) {
			float[] v = new float[9];
			imageMatrix.getValues(v);

			drawable.copyBounds(new Rect());
			int width = (int) (drawable.getIntrinsicWidth() * v[Matrix.MSCALE_X]);
			int height = (int) (drawable.getIntrinsicHeight() * v[Matrix.MSCALE_Y]);
			int left = imageView.getLeft() + ((imageView.getWidth() - width) / 2);
			int top = imageView.getTop() + ((imageView.getHeight() - height) / 2);
			ret = new Rect(left, top, left + width, top + height);
		} else {
			ret = new Rect(0, 0, DeviceUtils.getDisplaySize(getContext()).x, DeviceUtils.getDisplaySize(getContext()).y);
		}
		return ret;
	}

	/**
	 * Draws a square outline of side size centred on (x, y), with each line inset by half the
	 * stroke width; size / 2 uses integer division.
	 */
	public void drawCorner(Canvas canvas, float x, float y, int size, Paint p) {
		float x1 = (x - size / 2);
		float x2 = (x - size / 2) + p.getStrokeWidth() / 2;
		float x3 = (x + size / 2);
		float x4 = (x + size / 2) - p.getStrokeWidth() / 2;
		float y1 = (y - size / 2);
		float y2 = (y - size / 2) + p.getStrokeWidth() / 2;
		float y3 = (y + size / 2);
		float y4 = (y + size / 2) - p.getStrokeWidth() / 2;

		canvas.drawLine(x2, y1, x2, y3, p);
		canvas.drawLine(x4, y1, x4, y3, p);
		canvas.drawLine(x1, y2, x3, y2, p);
		canvas.drawLine(x1, y4, x3, y4, p);
	}

	/**
	 * Expresses rect as fractions of reference. For example, left 150 against a reference with
	 * left 50 and width 500 gives 0.2. It returns null for a null input, for widths at or below
	 * minRectSize, or for a negative left; updateSelections then rebuilds a default selection.
	 */
	public RectF toRelativeRect(RectF rect, RectF reference) {
		RectF ret;
		if (rect == null || reference == null || rect.width() <= minRectSize || reference.width() <= minRectSize || reference.left < 0 || rect.left < 0) { // no relative rect for missing, too small or negatively placed rects
			ret = null;
		} else {
			ret = new RectF();
			ret.left = (rect.left - reference.left) / reference.width();
			ret.right = (rect.right - reference.left) / reference.width();
			ret.top = (rect.top - reference.top) / reference.height();
			ret.bottom = (rect.bottom - reference.top) / reference.height();
		}

		return ret;
	}

	public void init() {
		initViews();
		initLayoutParams();
		setupListeners();
		addViews();
	}

	/**
	 * Setting an image clears both adjusted flags and resets both selections to their centred
	 * defaults. Later bound changes then rebuild from these.
	 */
	public void setPicture(String url, Bitmap bmp) {
		picturePath = url;
		imageView.setImageBitmap(bmp);
		portraitAdjusted = false;
		landscapeAdjusted = false;
		updateSelections(true);
	}

	/**
	 * picturePath stores the resource id as a decimal string.
	 */
	public void setImageRessource(int resId) {
		picturePath = "" + resId;
		imageView.setImageResource(resId);
		portraitAdjusted = false;
		landscapeAdjusted = false;
		updateSelections(true);
	}

	/**
	 * uri must be non-null, because its path is read first.
	 */
	public void setImageUri(Uri uri) {
		picturePath = uri.getPath();
		imageView.setImageURI(uri);
		portraitAdjusted = false;
		landscapeAdjusted = false;
		updateSelections(true);
	}

	/**
	 * Acts only in two-ratio mode. It puts vRectView in front with a dimmed outside area and stops
	 * hRectView from driving it. It lets vRectView drive hRectView unless the user already
	 * adjusted in landscape. The buttons are brought to the front again so they stay above the
	 * selectors.
	 */
	public void applyPortraitStyle() {
		if (hRatio != vRatio) {
			ClippingImageView.this.bringChildToFront(vRectView);
			ClippingImageView.this.bringChildToFront(buttonLayout);
			hRectView.setRectViewWhichCacthGesture(null);
			hRectView.setOutPaintingZoneColor(Color.TRANSPARENT);
			vRectView.setOutPaintingZoneColor(0x99000000);
			unselectedPaint.setColor(Color.WHITE);
			unselectedPaint.setStrokeWidth(Pixels.toPixels(3));
			selectedPaint.setColor(0x99FFFFFF);
			selectedPaint.setStrokeWidth(Pixels.toPixels(1));
			if (!landscapeAdjusted) {
				vRectView.setRectViewWhichCacthGesture(hRectView);
			}

			ClippingImageView.this.requestLayout();
			ClippingImageView.this.invalidate();
		}
	}

	/**
	 * The landscape mirror of applyPortraitStyle: hRectView goes in front, vRectView stops
	 * driving, and hRectView drives vRectView unless the user already adjusted in portrait.
	 */
	public void applyLandscapeStyle() {
		if (hRatio != vRatio) {
			ClippingImageView.this.bringChildToFront(hRectView);
			ClippingImageView.this.bringChildToFront(buttonLayout);
			vRectView.setRectViewWhichCacthGesture(null);
			vRectView.setOutPaintingZoneColor(Color.TRANSPARENT);
			hRectView.setOutPaintingZoneColor(0x99000000);
			selectedPaint.setColor(Color.WHITE);
			selectedPaint.setStrokeWidth(Pixels.toPixels(5));
			unselectedPaint.setColor(0x99FFFFFF);
			unselectedPaint.setStrokeWidth(Pixels.toPixels(2));
			if (!portraitAdjusted) {
				hRectView.setRectViewWhichCacthGesture(vRectView);
			}

			ClippingImageView.this.requestLayout();
			ClippingImageView.this.invalidate();
		}
	}

	/**
	 * With reset false, each selection is captured relative to its old surface before
	 * setAvailableSurface replaces that surface. The order matters, because the captured fractions
	 * are then mapped onto the new bounds.
	 */
	public void updateSelections(boolean reset) {
		RectF relHSelection = null;
		RectF relVSelection = null;
		if (!reset) {
			relVSelection = toRelativeRect(vRectView.getSelection(), vRectView.getAvailableSurface());
			relHSelection = toRelativeRect(hRectView.getSelection(), hRectView.getAvailableSurface());
		}
		Rect rect = getImageBounds();
		hRectView.setAvailableSurface(rect);
		vRectView.setAvailableSurface(rect);

		// vH makes the default the largest vRatio rectangle that fits. For example, in a 600x400
		// image with vRatio 0.75, it is full height and 300 wide, starting 150 px from the left
		// edge.
		float vH = (vRatio) >= (rect.width() / (float) rect.height()) ? vRatio : 1 / vRatio;
		int vLeft = 0;
		int vTop = 0;
		int vRight = 0;
		int vBottom = 0;

		if (relVSelection == null) {
			if (vRatio >= (rect.width() / (float) rect.height())) {
				vLeft = rect.left;
				vTop = rect.top + (int) ((rect.height() - rect.width() / vH) / 2);
				vRight = vLeft + rect.width();
				vBottom = (int) (vTop + rect.width() / vH);
			} else {
				vLeft = rect.left + (int) ((rect.width() - rect.height() / vH) / 2);
				vTop = rect.top;
				vRight = (int) (vLeft + rect.height() / vH);
				vBottom = vTop + rect.height();
			}
		} else {
			// This is already the new surface set above, so the stored fractions land on the new
			// image bounds.
			RectF availablesurface = vRectView.getAvailableSurface();
			vLeft = rect.left + (int) (availablesurface.width() * relVSelection.left);
			vTop = rect.top + (int) (availablesurface.height() * relVSelection.top);
			vRight = rect.left + (int) (availablesurface.width() * relVSelection.right);
			vBottom = rect.top + (int) (availablesurface.height() * relVSelection.bottom);
		}

		vRectView.setSelection(new Rect(vLeft, vTop, vRight, vBottom));

		// Only a fresh default is scaled by 0.7, so that restored selections keep their size.
		if (relVSelection == null) {
			vRectView.zoomSelection(0.7f);
		}

		float hH = (hRatio) >= (rect.width() / (float) rect.height()) ? hRatio : 1 / hRatio;
		int hLeft = 0;
		int hTop = 0;
		int hRight = 0;
		int hBottom = 0;

		if (relHSelection == null) {
			if (hRatio >= (rect.width() / (float) rect.height())) {
				hLeft = rect.left;
				hTop = rect.top + (int) ((rect.height() - rect.width() / hH) / 2);
				hRight = hLeft + rect.width();
				hBottom = (int) (hTop + rect.width() / hH);
			} else {
				hLeft = rect.left + (int) ((rect.width() - rect.height() / hH) / 2);
				hTop = rect.top;
				hRight = (int) (hLeft + rect.height() / hH);
				hBottom = hTop + rect.height();
			}
		} else {
			RectF availablesurface = hRectView.getAvailableSurface();
			hLeft = rect.left + (int) (availablesurface.width() * relHSelection.left);
			hTop = rect.top + (int) (availablesurface.height() * relHSelection.top);
			hRight = rect.left + (int) (availablesurface.width() * relHSelection.right);
			hBottom = rect.top + (int) (availablesurface.height() * relHSelection.bottom);
		}

		hRectView.setSelection(new Rect(hLeft, hTop, hRight, hBottom));

		if (relHSelection == null) {
			hRectView.zoomSelection(0.7f);
		}

		vRectView.invalidate();
		hRectView.invalidate();
	}

	/**
	 * onImageSaved fires once per written file, which is twice in two-ratio mode; onCancel fires
	 * from the cancel button.
	 */
	interface OnClippingImageViewListener {
		void onImageSaved(String savedFilePath);

		void onCancel();
	}

	/**
	 * Rounds rect to integers and captures that region of imageView through
	 * ViewUtils.captureBitmap. It writes the result as a JPEG at quality 85 and creates missing
	 * parent directories first. The listener is notified only after a successful write; IO errors
	 * are only printed.
	 */
	public void saveCrop(String saveFilePath, RectF rect) {
		Rect imgRect = new Rect();
		rect.round(imgRect);
		View v = imageView;
		Bitmap bmp = ViewUtils.captureBitmap(v, imgRect, null);

		if (TextUtils.isEmpty(saveFilePath)) {
			saveFilePath = CameraView.getOutputMediaFile(1).getAbsolutePath();
		}

		if (!TextUtils.isEmpty(saveFilePath)) {
			try {
				File file = new File(saveFilePath);
				if (!file.exists()) {
					File parentFile = new File(file.getParent());
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					file.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.flush();
				out.close();

				if (listener != null) {
					listener.onImageSaved(saveFilePath);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The context must be an Activity because of the cast. Crops are written only after
	 * WRITE_EXTERNAL_STORAGE is granted; a denial does nothing beyond the base listener.
	 * Single-ratio mode saves only hRectView's selection to hFilePath.
	 */
	@Override
	public void onClick(View view) {
		if (view == saveButton) {
			Dexter.withActivity((Activity) this.getContext())
					.withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.withListener(new BasePermissionListener() {
						@Override
						public void onPermissionGranted(PermissionGrantedResponse response) {
							if (hRatio == vRatio) {
								saveCrop(hFilePath, hRectView.getSelection());
							} else {
								saveCrop(hFilePath, hRectView.getSelection());
								saveCrop(vFilePath, vRectView.getSelection());
							}
						}

						@Override
						public void onPermissionDenied(PermissionDeniedResponse response) {
							super.onPermissionDenied(response);
						}

					}).check();
		} else if (view == cancelButton) {
			if (listener != null) {
				listener.onCancel();
			}
		}

	}

	public OnClippingImageViewListener getOnClippingImageViewListener() {
		return listener;
	}

	public void setOnClippingImageViewListener(OnClippingImageViewListener listener) {
		this.listener = listener;
	}

	public String getHFilePath() {
		return hFilePath;
	}

	public void setHFilePath(String filePath) {
		hFilePath = filePath;
	}

	public String getVFilePath() {
		return vFilePath;
	}

	public void setVFilePath(String filePath) {
		vFilePath = filePath;
	}

	/**
	 * Holds whatever the last image setter stored, or an empty string before any image is set.
	 */
	public String getPicturePath() {
		return picturePath;
	}
}
