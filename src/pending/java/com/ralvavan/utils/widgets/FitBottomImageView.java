/*
 * Chooses between bottom-aligned and centred fitting for an image. When the image is wider,
 * relative to its height, than the padded view area, it uses FIT_END; otherwise it uses
 * FIT_CENTER. The choice is recomputed whenever the view size, the enable flag or the bitmap
 * changes, and it is skipped until the ratio and both sizes are known.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;

public class FitBottomImageView extends AsyncImageView {

	/**
	 * -1 marks that no bitmap ratio is known yet.
	 */
	private float _imgRatio = -1f;
	private int _thisImgMaxWidth;
	private int _thisImgMaxHeight;
	private boolean _enableFitBottom = true;

	public FitBottomImageView(Context con) {
		super(con);
	}

	private void refreshScaleType() {
		if (!_enableFitBottom || _imgRatio == -1f || _thisImgMaxWidth <= 0 || _thisImgMaxHeight <= 0) {
			return;
		}
		// Example: an 800x400 image (ratio 2) in a 300x300 area (ratio 1) takes FIT_END, so the
		// image sits at the bottom with empty space above.
		float renderRatio = (_thisImgMaxWidth * 1.0f) / (_thisImgMaxHeight);
		if (_imgRatio > renderRatio) {
			// Fit end
			if (!getScaleType().equals(ScaleType.FIT_END)) {
				setScaleType(ScaleType.FIT_END);
			}
		} else {
			if (!getScaleType().equals(ScaleType.FIT_CENTER)) {
				setScaleType(ScaleType.FIT_CENTER);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		_thisImgMaxWidth = w - getPaddingLeft() - getPaddingRight();
		_thisImgMaxHeight = h - getPaddingTop() - getPaddingBottom();
		refreshScaleType();
	}

	@Override
	public void setEnableFitBottom(boolean enabled) {
		_enableFitBottom = enabled;
		refreshScaleType();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap keeps the previous ratio, and the scale type is settled before the bitmap
		// reaches the superclass.
		if (bm != null) {
			_imgRatio = bm.getWidth() * (1f / bm.getHeight());
		}
		refreshScaleType();
		super.setImageBitmap(bm);
	}

	@Override
	public boolean isEnableFitBottom() {
		return _enableFitBottom;
	}
}
