/*
 * Shades everything outside a focus rectangle by drawing four rectangles around it with one shared
 * paint, and moves that frame along with the container's zoom and pan animations.
 * updateParentBounds sets the outer edges from the container bounds, and updateMasks sets the
 * inner edges to hug a focus rect. setFocus records the new focus and keeps the previous one. On
 * animation start the per-edge offset between them is computed, each animation step applies a
 * fraction of it, and end or stop snaps the frame. The first two animated values are read as a
 * position and the third as a scale.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.reader.stats.ColorRes;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.utils.AnimationMultiple;

public class RectMask implements AnimationMultiple.AnimationMultipleListener {
	protected final static Paint.Style DEFAULT_MASK_STYLE = Paint.Style.FILL;
	/**
	 * Applied here to debugPaint, the paint that outlines the focus when EngineConfig.debugOverlay
	 * is on.
	 */
	protected final static int DEFAULT_MASK_COLOR = Color.argb(128, 255, 0, 0);
	
	/**
	 * Outer edges come from updateParentBounds and inner edges from updateMasks; each mask needs
	 * both before it covers the right area.
	 */
	private Rect topMask, bottomMask, leftMask, rightMask;
	private Paint maskPaint;
	
	/**
	 * Length of |dx+dy| between the animation's start and end positions; zero leaves the step
	 * ratio at 0.
	 */
	private float animDistance = 0;
	private boolean animating = false;
	/**
	 * Start values captured in onAnimationMultipleStarted; their presence switches
	 * onAnimationMultipleChanged into interpolation mode.
	 */
	private float[] fromValues;
	/**
	 * lastFocus and currentFocus are in page coordinates, while snapshotFocus holds the view-space
	 * rect last drawn during an animation.
	 */
	private Rect lastFocus, currentFocus, snapshotFocus;
	/**
	 * Per-edge pixel offset from the previous focus (at start scale) to the new focus (at end
	 * scale).
	 */
	private Rect focusDelta;
	private Paint debugPaint;
	private LayoutContainer container;
	
	public RectMask(LayoutContainer container, int color, Paint.Style style) {

		// Must run first, because setMaskColor and setMaskStyle only log when maskPaint is null.
		initMasks();
		// An overlayColor of -1 means no global override, so the caller's color is used.
		if(ReaderEngineSettings.overlayColor  == -1) {
			this.setMaskColor(color);
		} else {
			this.setMaskColor(ReaderEngineSettings.overlayColor);
		}
		this.setMaskStyle(style);
		// Assigned before updateParentBounds, which reads the container's bounds.
		this.container = container;

		this.updateParentBounds();
	}

	public RectMask(LayoutContainer container) {
		// Uses the MASK_COLOR resource and a filled style.
		this(container, ContextCompat.getColor(container.getContext(), ColorRes.MASK_COLOR), DEFAULT_MASK_STYLE);
	}
	
	/**
	 * Top and bottom masks span the full width, while left and right masks span only the focus's
	 * vertical range, so no area is painted twice. For example, a focus of (100,50)-(300,400)
	 * gives a left mask from x 0 to 100 and y 50 to 400. A null focus changes nothing.
	 */
	private void updateMasks(Rect focus) {

		if (focus == null)
			return;

		this.topMask.bottom = focus.top;
		this.leftMask.right = focus.left;
        this.leftMask.top = this.topMask.bottom;
        this.leftMask.bottom = focus.bottom;
		this.bottomMask.top = focus.bottom;

		this.rightMask.left = focus.right;
        this.rightMask.top = focus.top;
        this.rightMask.bottom = this.bottomMask.top;

		if (this.container != null) {
			this.container.invalidate();
		}
	}
	
	/**
	 * Maps a page-space rect into view pixels. Each coordinate is multiplied by the ratio of
	 * padding-free bounds to the original page size, then the page padding times the container
	 * scale is added. Results are truncated to ints. With no container or no source rect, an empty
	 * rect is returned.
	 */
	private Rect toViewRect(Rect srcRect) {
		Rect outRect = new Rect();
		
		if (this.container != null && srcRect != null) {
			 com.ralvavan.dp.reader.model.Constants.Rect bounds = this.container.getBoundsWithoutPadding();
			 com.ralvavan.dp.reader.model.Constants.Size originalSize = this.container.getOriginalSize();

			int left = (int) (srcRect.left / originalSize.width * bounds.size.width);
			int top = (int) (srcRect.top / originalSize.height * bounds.size.height);
			int width = (int) (srcRect.width() / originalSize.width * bounds.size.width);
			int height = (int) (srcRect.height() / originalSize.height * bounds.size.height);
			

			outRect.left = left + (int)(this.container.getPageHorizontalPadding() * this.container.getScale());
			outRect.top = top + (int)(this.container.getPageVerticalPadding() * this.container.getScale());
			outRect.right = outRect.left + width;
			outRect.bottom = outRect.top + height;
		}
		return outRect;
	}
	
	/**
	 * Unlike toViewRect, this multiplies by the given scale directly. For example, left 100, width
	 * 200, horizontal padding 20 and scale 1.5 give left 150+30=180 and right 480.
	 */
	private Rect scaleRect(Rect srcRect, double scale) {
		Rect scaledRect = new Rect();
		
		if (this.container != null && srcRect != null) {
			
			int left = (int) (srcRect.left * scale);
			int top = (int) (srcRect.top * scale);
			int width = (int) (srcRect.width() * scale);
			int height = (int) (srcRect.height() * scale);
			
			scaledRect.left = left + (int)(this.container.getPageHorizontalPadding() * scale);
			scaledRect.top = top + (int)(this.container.getPageVerticalPadding() * scale);
			scaledRect.right = scaledRect.left + width;
			scaledRect.bottom = scaledRect.top + height;
		}
		
		return scaledRect;
	}
	
	private void initMasks() {
		
		this.maskPaint = new Paint();
        this.debugPaint = new Paint();
		this.debugPaint.setColor(DEFAULT_MASK_COLOR);
        this.debugPaint.setStyle(DEFAULT_MASK_STYLE);
		this.focusDelta = new Rect();
		
		this.topMask = new Rect();
		this.bottomMask = new Rect();
		this.leftMask = new Rect();
		this.rightMask = new Rect();
		this.snapshotFocus = new Rect();
	}
	
	/**
	 * Clears the offsets and the distance so that a new animation starts with no leftover
	 * movement.
	 */
	private void resetDelta() {
		if (this.focusDelta != null) {
			this.focusDelta.left =
			this.focusDelta.right =
			this.focusDelta.top =
			this.focusDelta.bottom = 0;
		}
		else {
			this.focusDelta = new Rect();
		}
		this.animDistance = 0;
	}
	
	public void drawMasks(Canvas canvas) {
		// Nothing is drawn until a focus has been set.
		if(currentFocus != null) {

			canvas.drawRect(this.topMask, this.maskPaint);
			canvas.drawRect(this.bottomMask, this.maskPaint);
			canvas.drawRect(this.leftMask, this.maskPaint);
			canvas.drawRect(this.rightMask, this.maskPaint);
			if (EngineConfig.debugOverlay) {
				// snapshotFocus is already in view pixels, while currentFocus must first be
				// mapped.
				if (this.animating) {
					canvas.drawRect(this.snapshotFocus, this.debugPaint);
				} else {
					canvas.drawRect(this.toViewRect(this.currentFocus), this.debugPaint);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the inner edges from the container's current bounds ratio; it does nothing without
	 * a focus.
	 */
	public void refreshMasks() {
		if (this.currentFocus != null) {
			this.updateMasks(this.toViewRect(this.currentFocus));
		}
	}
	/**
	 * Sets only the outer edges: left and top are clamped at 0, and the right and bottom edges
	 * take the bounds' width and height. A null container is caught and logged.
	 */
	public void updateParentBounds() {
		int minLeft = 0;
		int minTop = 0;
		int leftUpdate = 0;
		int topUpdate = 0;
		try {
			if(this.topMask != null && this.bottomMask != null && this.leftMask != null && this.rightMask != null) {

				minLeft = (int)Math.max(0.0, this.container.getBounds().getLeft());
				minTop = (int)Math.max(0.0, this.container.getBounds().getTop());

				leftUpdate = (int)this.container.getBounds().size.width;
				topUpdate = (int)this.container.getBounds().size.height;

				this.topMask.top = minTop;
				this.topMask.left = minLeft;
				this.topMask.right = leftUpdate;
				this.bottomMask.bottom = topUpdate;
				this.bottomMask.left = minLeft;
				this.bottomMask.right = leftUpdate;
				this.leftMask.left = minLeft;
				this.rightMask.right = leftUpdate;
			}
		}
		catch (NullPointerException exception) {
			exception.printStackTrace();
			Log.e("RectMask", "Null parent in parentBoundsUpdated() !");
		}
	}
	
	/**
	 * Does not redraw by itself. The start callback compares the two rects by reference, so
	 * passing the same Rect object again counts as no change.
	 */
	public void setFocus(Rect rect) {
		this.lastFocus = this.currentFocus;
		this.currentFocus = rect;
	}
	
	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		// Without captured start values or a container, the frame follows currentFocus at the
		// animated scale, or at the container's ratio when no values are given.
		if (this.fromValues == null || this.fromValues.length < 3 || this.container == null) {
			if (this.currentFocus != null) {
				if (values != null && values.length >= 3) {
					this.updateMasks(this.scaleRect(this.currentFocus, values[2]));
				} else {
					this.updateMasks(this.toViewRect(this.currentFocus));
				}
			}
			return;
		}
		
		if (this.animating) {
			
			if (values != null && values.length >= 3) {
				
				float ratio = 0;
				
				// The ratio is the fraction of the distance covered. For example, going from (0,0)
				// to (100,50) gives animDistance 150, and values (40,20) give 60/150 = 0.4.
				if (this.animDistance != 0) {
					float dx = values[0] - this.fromValues[0];
					float dy = values[1] - this.fromValues[1];
					float delta = dx + dy;
					
					ratio = (float) Math.sqrt(delta * delta) / this.animDistance;
				}
				
				ratio = Math.abs(ratio);
				
				// Interpolation starts from the previous focus at the start scale and adds the
				// same fraction of every edge offset.
				Rect scaledCurrentFocus = this.scaleRect(this.lastFocus, this.fromValues[2]);
				this.snapshotFocus = new Rect(
					(int)(scaledCurrentFocus.left   + this.focusDelta.left * ratio),
					(int)(scaledCurrentFocus.top    + this.focusDelta.top * ratio),
					(int)(scaledCurrentFocus.right  + this.focusDelta.right * ratio),
					(int)(scaledCurrentFocus.bottom + this.focusDelta.bottom * ratio)
				);

				this.updateMasks(this.snapshotFocus);
			}
		}
		else {
			if (this.currentFocus != null) {
				if (values != null && values.length >= 3) {
					this.updateMasks(this.scaleRect(this.currentFocus, values[2]));
				} else {
					this.updateMasks(this.toViewRect(this.currentFocus));
				}
			}
		}
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
		// Snaps to the exact target and makes it the new lastFocus, so the next setFocus is
		// compared against it.
		if (this.currentFocus != null && this.container != null) {
			this.animating = false;
			this.updateMasks(this.toViewRect(this.currentFocus));
			this.snapshotFocus = new Rect(this.currentFocus);

			this.lastFocus = this.currentFocus;
		}
		this.resetDelta();
	}
	
	@Override
	public void onAnimationMultipleStarted(Object sender) {
		this.resetDelta();
		
		this.animating = true;
		
		// Interpolation needs two different focus rects and an AnimationMultiple sender whose from
		// and to arrays both hold at least three values.
		if (this.currentFocus != null &&
			this.lastFocus != null &&
			this.currentFocus != this.lastFocus) {
			
			if (sender instanceof AnimationMultiple) {
				AnimationMultiple anim = (AnimationMultiple)sender;
				
				this.fromValues = anim.getFromValues();
				float[] toValues = anim.getToValues();
				
				if (this.fromValues != null && toValues != null && this.fromValues.length >= 3 && toValues.length >= 3) {
					Rect scaledCurrentFocus = this.scaleRect(this.currentFocus, toValues[2]);
					Rect scaledLastFocus = this.scaleRect(this.lastFocus, this.fromValues[2]);
					
					// The target is measured at the end scale and the previous focus at the start
					// scale, so the offset includes the zoom change.
					this.focusDelta.top =    scaledCurrentFocus.top    - scaledLastFocus.top;
					this.focusDelta.bottom = scaledCurrentFocus.bottom - scaledLastFocus.bottom;
					this.focusDelta.left =   scaledCurrentFocus.left   - scaledLastFocus.left;
					this.focusDelta.right =  scaledCurrentFocus.right  - scaledLastFocus.right;
					
					float dx = toValues[0] - this.fromValues[0];
					float dy = toValues[1] - this.fromValues[1];
					float delta = dx + dy;
				 
					this.animDistance = (float) Math.sqrt(delta * delta);
					
					if (this.animDistance == 0) {
						// Nudge the start values so the animation distance is never zero
						this.fromValues[0] += 0.0001F;
						this.fromValues[1] += 0.0001F;
						
						dx = toValues[0] - this.fromValues[0];
						dy = toValues[1] - this.fromValues[1];
						delta = dx + dy;
						
						this.animDistance = (float) Math.sqrt(delta * delta);
						
						Log.i("RectMask", "onAnimationMultipleStarted :: Not animating : Delta = 0.");
					}
				}
				else {
					this.animating = false;
					Log.i("RectMask", "onAnimationMultipleStarted :: Not animating : Invalid animations values.");
				}
			}
			else {
				this.animating = false;
				Log.i("RectMask", "onAnimationMultipleStarted :: Not animating : Invalid sender.");
			}
		}
		else {
			this.animating = false;
			Log.i("RectMask", "onAnimationMultipleStarted :: Not animating : lastFocus(" + this.lastFocus + ") _ currentFocus(" + this.currentFocus + ")");
		}
		
		// With no interpolation, the frame jumps straight to the current focus.
		if (!this.animating) {
			if (this.currentFocus != null) {
				this.updateMasks(this.toViewRect(this.currentFocus));
				this.snapshotFocus = new Rect(this.currentFocus);
			}
		}
	}

	@Override
	public void onAnimationMultipleStopped(Object sender) {
		// A stop in the middle of an animation leaves the frame at its last interpolated position;
		// animating stays set until the next start or end.
		if(this.animating && this.snapshotFocus != null) {
			this.updateMasks(this.snapshotFocus);
		} else {
			this.updateMasks(this.toViewRect(this.currentFocus));
		}
	}
	
	/**
	 * Logs instead of throwing when the paint is missing.
	 */
	public void setMaskColor(int color) {
		if (this.maskPaint != null) {
			this.maskPaint.setColor(color);
		}
		else {
			Log.e("RectMask", "setMaskColor::this._maskPaint is null.");
		}
	}
	
	public void setMaskStyle(Paint.Style style) {
		if (this.maskPaint != null) {
			this.maskPaint.setStyle(style);
		}
		else {
			Log.e("RectMask", "setMaskStyle::this._maskPaint is null.");
		}
	}
}
