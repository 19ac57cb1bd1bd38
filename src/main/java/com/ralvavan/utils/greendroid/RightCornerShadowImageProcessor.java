/*
 * Wraps BitmapUtils.addRightCornerShadow as an image processor, keeping the shadow size and color
 * in fields that both start at zero until their setters run. getProcessId encodes those same
 * fields, so the id changes whenever the processImage settings change.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;

public class RightCornerShadowImageProcessor implements ImageProcessor {

	private int _shadowSize;
	private int _shadowColor;

	private StringBuilder _stringBuilder;

	public RightCornerShadowImageProcessor() {
		_stringBuilder = new StringBuilder();
	}

	@Override
	public String getProcessId() {
		_stringBuilder.setLength(0);
		_stringBuilder.append(this.getClass().getName());
		// Size and color are separated by an underscore, as in name3_-16777216 for size 3 and an
		// opaque black color.
		_stringBuilder.append(_shadowSize);
		_stringBuilder.append("_");
		_stringBuilder.append(_shadowColor);

		return _stringBuilder.toString();
	}

	/**
	 * @return the _shadowColor
	 */
	public int getShadowColor() {
		return _shadowColor;
	}

	/**
	 * @return the _shadowSize
	 */
	public int getShadowSize() {
		return _shadowSize;
	}

	@Override
	public Bitmap processImage(Bitmap bitmap) {
		// The bitmap is passed unchecked to BitmapUtils, and its result is returned directly.
		Bitmap modifiedBitmap = 
			BitmapUtils.addRightCornerShadow(bitmap, _shadowSize, _shadowColor);
		return modifiedBitmap;
	}

	/**
	 * @param shadowColor
	 *            the _shadowColor to set
	 */
	public void setShadowColor(int shadowColor) {
		this._shadowColor = shadowColor;
	}

	/**
	 * @param shadowSize
	 *            the _shadowSize to set
	 */
	public void setShadowSize(int shadowSize) {
		this._shadowSize = shadowSize;
	}

}
