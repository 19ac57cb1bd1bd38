/*
 * Cuts a source bitmap to a shape. processImage paints an opaque mask (a rounded rectangle,
 * per-corner radii, or a given mask bitmap) onto a new ARGB_8888 bitmap the size of the source,
 * then draws the source over it so only pixels inside the mask remain. getProcessId builds a
 * string from the shape settings. The path, rectangle and string builder are fields that every
 * call reuses.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.Arrays;

public class MaskImageProcessor implements ImageProcessor {

	private static final int CUSTOM = 1;
	private static final int RECTANGLE = 2;

	private final Paint _maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path _path = new Path();
	private final RectF _rect = new RectF();
	private float[] _radiiArray;
	private int _shape;
	private float _radius;
	private Bitmap _maskBitmap;
	private StringBuilder _stringBuilder;

	public MaskImageProcessor(Bitmap maskBitmap) {
		init();

		_shape = CUSTOM;
		_maskBitmap = maskBitmap;
	}

	public MaskImageProcessor(float radius) {
		init();

		_shape = RECTANGLE;
		_radius = radius;
		if (_radius < 0.0f) {
			_radius = 0.0f;
		}
	}

	public MaskImageProcessor(float... radii) {
		init();

		_shape = RECTANGLE;
		// The array goes straight to Path.addRoundRect, which reads eight values: an x and y
		// radius for each corner.
		_radiiArray = radii;
		if (_radiiArray == null) {
			_radius = 0.0f;
		}
	}

	private void init() {
		_stringBuilder = new StringBuilder();
		_fillPaint.setColor(0xffff0000);
		// SRC_IN keeps the drawn pixels only where the mask already has alpha.
		_maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	@Override
	public String getProcessId() {
		_stringBuilder.setLength(0);

		_stringBuilder.append(getClass().getName());
		_stringBuilder.append(_shape);
		_stringBuilder.append("_");
		_stringBuilder.append(_radius);
		_stringBuilder.append(Arrays.toString(_radiiArray));
		// The bitmap's default string carries its identity, so processors built with different
		// mask objects get different ids.
		_stringBuilder.append(_maskBitmap);

		return _stringBuilder.toString();
	}

	@Override
	public Bitmap processImage(Bitmap source) {
		if (source == null) {
			return null;
		}

		final int width = source.getWidth();
		final int height = source.getHeight();

		_rect.set(0, 0, width, height);

		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);

		float radius;

		switch (_shape) {
		// Any unknown shape value is treated as a rectangle.
		default:
		case RECTANGLE:
			if (_radiiArray != null) {
				_path.reset();
				_path.addRoundRect(_rect, _radiiArray, Path.Direction.CW);
				canvas.drawPath(_path, _fillPaint);
			} else {
				radius = _radius;
				// A radius above half the shorter side is clamped. For a 100x60 source, a radius
				// of 50 becomes 30, which gives fully round short ends.
				final float maxRadius = Math.min(width, height) * 0.5f;
				if (radius > maxRadius) {
					radius = maxRadius;
				}
				canvas.drawRoundRect(_rect, radius, radius, _fillPaint);
			}
			break;
		case CUSTOM:
			// The mask bitmap is drawn unscaled at the origin, and anything beyond the source's
			// size is cut off.
			canvas.drawBitmap(_maskBitmap, 0.0f, 0.0f, _fillPaint);
			break;
		}

		canvas.drawBitmap(source, 0.0f, 0.0f, _maskPaint);

		return mask;
	}
}
