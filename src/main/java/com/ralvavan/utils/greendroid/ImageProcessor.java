package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * A step applied to an image after it is loaded, such as a mask or a shadow.
 */
public interface ImageProcessor {

	/**
	 * Returns the processed image, usually a new bitmap.
	 */
	Bitmap processImage(Bitmap bitmap);

	/**
	 * A key naming the process and its settings, so processed images can be cached apart.
	 */
	String getProcessId();
}
