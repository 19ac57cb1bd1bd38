/*
 * Applies BitmapUtils.addShelfShadow to each bitmap, driven by a shadow padding and color that the
 * setters configure and that start at zero. getProcessId is composed from the same two values, so
 * the id shifts whenever the settings processImage uses shift.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;

public class ShelfShadowImageProcessor implements ImageProcessor {

	private int _shadowPadding;
	private int _shadowColor;

	private StringBuilder _stringBuilder;

	public ShelfShadowImageProcessor() {
		_stringBuilder = new StringBuilder();
	}

	@Override
	public String getProcessId() {
		_stringBuilder.setLength(0);
		_stringBuilder.append(this.getClass().getName());
		// The padding comes first, then an underscore and the color, as in name8_0 for padding 8
		// and color 0.
		_stringBuilder.append(_shadowPadding);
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
	 * @return the _shadowPadding
	 */
	public int getShadowPadding() {
		return _shadowPadding;
	}

	@Override
	public Bitmap processImage(Bitmap bitmap) {
		// The padding is passed where the other processors pass a size, and the BitmapUtils result
		// is returned as is.
		Bitmap modifiedBitmap = 
			BitmapUtils.addShelfShadow(bitmap, _shadowPadding, _shadowColor);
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
	 * @param shadowPadding
	 *            the _shadowPadding to set
	 */
	public void setShadowPadding(int shadowPadding) {
		this._shadowPadding = shadowPadding;
	}

}
