/*
 * Draws up to two images decoded from resources as small badges on the upper-right part of a
 * decorated bitmap. The base class calls setup with the source and destination sizes, which sets
 * clipRect to the smaller value of each dimension. It later calls processBitmap, which passes the
 * canvas bitmap and both decoded images to drawOverlays.
 */
package app.widget.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.utils.widgets.imageview.decorator.BufferBitmapDecorator;

public class BitmapOverlayDecorator extends BufferBitmapDecorator {

	private Bitmap primaryBitmap;
	private Bitmap secondaryBitmap;
	private Context context;

	/**
	 * Set at construction. With drawPrimary false, the secondary image moves into the primary's
	 * place.
	 */
	private boolean drawSecondary, drawPrimary;

	private Rect clipRect = new Rect();

	public BitmapOverlayDecorator(Context context, int iPrimary, int iSecondary, boolean drawPrimary, boolean drawSecondary) {
		this.context = context;
		secondaryBitmap = BitmapFactory.decodeResource(context.getResources(), iSecondary);
		primaryBitmap = BitmapFactory.decodeResource(this.context.getResources(), iPrimary);
		this.drawPrimary = drawPrimary;
		this.drawSecondary = drawSecondary;
	}   

	public Bitmap drawOverlays(Bitmap bitmap, Canvas canvas, Bitmap first, Bitmap second) {

		// A missing or recycled bitmap is returned as it is, without drawing.
		if(bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		}

		final int heightFullBitmap = bitmap.getHeight();
		final int widthFullBitmap = bitmap.getWidth();

		final int pWidthFirstBitmap = first.getWidth();
		final int pHeightFirstBitmap = first.getHeight();

		final int pWidthSecondBitmap = second.getWidth();
		final int pHeightSecondBitmap = second.getHeight();

		// Each overlay is drawn a quarter of the clip width wide, with its own aspect ratio kept.
		// Until setup runs, clipRect is empty, so both sizes are zero.
		int widthFirstBitmapDraw = clipRect.width()/4;
		int heightFirstBitmapDraw = (widthFirstBitmapDraw * pHeightFirstBitmap) / pWidthFirstBitmap;

		int widthSecondBitmapDraw = clipRect.width()/4;
		int heightSecondBitmapDraw = (widthSecondBitmapDraw * pHeightSecondBitmap) / pWidthSecondBitmap;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		// Worked example with a 600x500 bitmap, a 400x300 clip and a 50x25 overlay: the clip is
		// centered at (100, 100), and the overlay is 100 wide and 100*25/50 = 50 high. The
		// primary's left edge is 100 + 300 = 400.
		int topFirst = (heightFullBitmap - clipRect.height())/2;
		int leftFirst = ((widthFullBitmap - clipRect.width())/2) + ((clipRect.width() *3)/4);

		// When the primary is drawn, the secondary sits one quarter further left, at 300 in that
		// example; otherwise it takes the primary's place at 400. The secondary is drawn first, so
		// the primary ends up on top.
		int left = !drawPrimary ? ((widthFullBitmap - clipRect.width())/2) + ((clipRect.width() *3)/4) : ((widthFullBitmap - clipRect.width())/2) + ((clipRect.width() *2)/4); 
		int topSecond = (heightFullBitmap - clipRect.height())/2;
		if(drawSecondary) {
			canvas.drawBitmap(second, new Rect(0, 0, pWidthSecondBitmap, pHeightSecondBitmap), new Rect(left, topSecond, left + widthSecondBitmapDraw, topSecond + heightSecondBitmapDraw), paint);
		}
		if(drawPrimary) {
			canvas.drawBitmap(first, new Rect(0, 0, pWidthFirstBitmap, pHeightFirstBitmap), new Rect(leftFirst, topFirst, leftFirst + widthFirstBitmapDraw, topFirst + heightFirstBitmapDraw), paint);
		}

		return bitmap;
	}

	@Override
	public void setup(int sourceWidth, int sourceHeight, int[] sourcePixelBuffer, int sourcePixelBufferStride,
			int destinationWidth, int destinationHeight) {
		super.setup(sourceWidth, sourceHeight, sourcePixelBuffer, sourcePixelBufferStride, destinationWidth, destinationHeight);

		// The overlays are placed within the overlap of the source and destination sizes.
		int clipX = Math.min(sourceWidth, destinationWidth);
		int clipY = Math.min(sourceHeight, destinationHeight);
		clipRect.set(0, 0, clipX, clipY);
	}   

	@Override
	protected Bitmap processBitmap(Bitmap canvasBitmap, Canvas canvas) {
		return drawOverlays(canvasBitmap, canvas, primaryBitmap, secondaryBitmap);
	}
}
