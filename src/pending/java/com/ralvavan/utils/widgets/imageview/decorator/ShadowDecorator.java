package com.ralvavan.utils.widgets.imageview.decorator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ShadowDecorator
	extends BufferBitmapDecorator
{
	//-------------------------------------------------------------------------------------
	// Members
	//-------------------------------------------------------------------------------------

	private static final int BLUR_C = 7;

	private final Paint _shadowPaint = new Paint();

	private final float _size;

	private final float _blur;

	private Rect _src = new Rect();

	private Rect _dst = new Rect();

	//-------------------------------------------------------------------------------------
	// Constructor Pattern
	//-------------------------------------------------------------------------------------

	/**
	 * @param resources resources used to read the display density
	 * @param shadowSize the shadow offset, in dp
	 */
	public ShadowDecorator(final Resources resources, final int shadowSize)
	{
		// Blur defaults to seven times the offset in dp, e.g. 4 gives 28, and is not scaled by
		// density.
		this(resources, shadowSize, shadowSize * BLUR_C);
	}

	/**
	 * @param resources resources used to read the display density
	 * @param shadowSize the shadow offset, in dp
	 * @param blur the shadow blur radius
	 */
	public ShadowDecorator(final Resources resources, final int shadowSize, final float blur)
	{
		final float density = resources.getDisplayMetrics().density;

		// Offset converted to pixels, e.g. 4dp at density 2 is 8px.
		_size = shadowSize * density;
		_blur = blur;

		_shadowPaint.setColor(Color.BLACK);
	}

	//-------------------------------------------------------------------------------------
	// ImageDecoratorAdapter
	//-------------------------------------------------------------------------------------
	@Override
	protected Bitmap processBitmap(Bitmap bitmap, Canvas verificationBitmap)
	{
		final Bitmap shadowBitmap = _bitmap;

		final Canvas shadow = _bitmapCanvas;

		final Paint shadowPaint = _shadowPaint;

		// The buffer is reused between calls, so it must be cleared before drawing.
		shadowBitmap.eraseColor(0);

		// The layer is offset down and right by the size, so the shadow appears below and to the
		// right of the image.
		shadowPaint.setShadowLayer(_blur, _size, _size, Color.BLACK);

		final Rect dst = _dst;

		// The black rectangle casts the shadow; the image is then drawn over it.
		shadow.drawRect(dst, shadowPaint);
		shadow.drawBitmap(bitmap, _src, dst, null);

		// Clear the source and draw the shadowed result back onto the canvas.
		bitmap.eraseColor(0);

		// The result goes onto the given canvas, while the returned bitmap is the cleared input.
		verificationBitmap.drawBitmap(shadowBitmap, 0.0F, 0.0F, null);

		return bitmap;
	}

	@Override
	public void setup(int width, int height, int[] maxSize, int backgroundColor, int defaultWidth, int defaultHeight)
	{
		super.setup(width, height, maxSize, backgroundColor, defaultWidth, defaultHeight);

		final Rect src = _src;

		final int w = Math.min(width, defaultWidth);
		final int h = Math.min(height, defaultHeight);

		src.set(0, 0, w, h);

		final Rect dst = _dst;

		// The image is shrunk by the offset so the shadow fits, e.g. 200x400 with 8px gives
		// 192x392; an offset larger than the size gives an empty rect.
		dst.set(0, 0, (int) (w - _size), (int) (h - _size));
	}
}
