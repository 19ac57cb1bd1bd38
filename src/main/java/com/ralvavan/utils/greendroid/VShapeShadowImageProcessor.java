/*
 * Applies BitmapUtils.addVShadow with a shadow size, radius and color. These are set once through
 * the three-argument constructor, or left at zero by the no-argument one. getProcessId encodes all
 * three values, so each distinct setting yields a distinct id.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;

public class VShapeShadowImageProcessor implements ImageProcessor  {

	protected int _shadowSize, _shadowRadius;
	protected int _shadowColor;
	protected StringBuilder _stringBuilder = new StringBuilder();

	public VShapeShadowImageProcessor() {
		super();
	}

	@Override
	public String getProcessId() {
		_stringBuilder.setLength(0);
		_stringBuilder.append(this.getClass().getName());
		// Size, radius and color are joined with underscores, as in name4_2_0.
		_stringBuilder.append(_shadowSize);
		_stringBuilder.append("_");
		_stringBuilder.append(_shadowRadius);
		_stringBuilder.append("_");
		_stringBuilder.append(_shadowColor);
		
		return _stringBuilder.toString();
	}

	/**
	 * @param shadowSize the _shadowSize to set
	 * @param shadowRadius the _shadowRadius to set
	 * @param shadowColor the _shadowColor to set
	 */
	public VShapeShadowImageProcessor(int shadowSize, int shadowRadius, int shadowColor) {
		super();
		this._shadowSize = shadowSize;
		this._shadowRadius = shadowRadius;
		this._shadowColor = shadowColor;
	}


	@Override
	public Bitmap processImage(Bitmap bitmap) {
		Bitmap modifiedBitmap = 
				BitmapUtils.addVShadow(bitmap, _shadowRadius, _shadowSize, _shadowColor);
		return modifiedBitmap;
	}
}
