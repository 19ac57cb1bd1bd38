/*
 * Copies the top-left region of the incoming bitmap into a reusable buffer whose size is set in
 * setup. setup must run before processBitmap, because it creates the buffer, its canvas and the
 * destination rectangle.
 */
package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class CropStartDecorator
	extends BufferBitmapDecorator
{
	private final Rect _srcBounds = new Rect();

	private final Rect _dstBounds = new Rect();

	//-------------------------------------------------------------------------------------
	// BufferBitmapDecorator
	//-------------------------------------------------------------------------------------
	@Override
	protected Bitmap processBitmap(Bitmap bitmap, Canvas verificationBitmap)
	{
		final Rect src = _srcBounds;

		final Rect dst = _dstBounds;

		// With _fitSourcePolicy, a 50x50 bitmap and a 100x80 destination give a 50x50 source,
		// which is stretched to fill 100x80.
		src.set(0, 0, _fitSourcePolicy ? Math.min(bitmap.getWidth(), dst.right) : dst.right, _fitSourcePolicy ? Math.min(bitmap.getHeight(), dst.bottom) : dst.bottom);

		// Clearing first keeps pixels from the previous call out of any area the destination does
		// not cover.
		_bitmap.eraseColor(Color.TRANSPARENT);
		_bitmapCanvas.drawBitmap(bitmap, src, dst, null);

		// The same buffer object is returned on every call.
		return _bitmap;
	}

	@Override
	public void setup(int width, int height, int[] maxSize, int backgroundColor, int defaultWidth, int defaultHeight)
	{
		_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		_bitmapCanvas = new Canvas(_bitmap);

		// For example, width 300, height 200 and defaults 120x120 give a 120x120 destination.
		_dstBounds.set(0, 0, Math.min(width, defaultWidth), Math.min(height, defaultHeight));
	}
}
