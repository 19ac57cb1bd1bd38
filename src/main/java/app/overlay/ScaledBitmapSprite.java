/*
 * Draws a bitmap through a matrix built from the inherited position and scale plus a separate zoom
 * factor. The bitmap can be recycled early, after which drawing skips it.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class ScaledBitmapSprite extends LayoutItem{
	private Bitmap bitmap;
	private Paint paint;
	private float zoom;
	private Point origin;
	Matrix matrix = new Matrix();

	public ScaledBitmapSprite(Bitmap bitmap) {
		this.bitmap = bitmap;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		x = y = 0;
		// The bitmap must be non-null here, since its size is read at once.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		scale = 1.0f;
		zoom = 1.0f;
		origin = new Point(0, 0);

		enableSmoothing();
	}

	public void disableSmoothing() {
		paint.setFilterBitmap(false);
		paint.setDither(false);
	}

	public void draw(Canvas canvas) {
		//adjust the matrix
		matrix.reset();
		matrix.setScale(scale, scale);
		// The zoom is applied after the translation, so it multiplies position as well as size:
		// scale 0.5, x 100 and zoom 2 draw the bitmap at x 200 at full size.
		matrix.postTranslate(x, y);
		matrix.postScale(zoom, zoom);

		//Draw the bitmap
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	public void enableSmoothing() {
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	/**
	 * Frees the pixels and drops the reference, so later draw() calls do nothing and getBitmap()
	 * returns null.
	 */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getScale() {
		return zoom;
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
}
