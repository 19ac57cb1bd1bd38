/*
 * A caption drawn as text over a stretched bitmap, centred on a point, that fades in, holds and
 * fades out once after start(). The owner calls draw() on every frame until it returns false. The
 * text size sets the box size: each setter reruns updateLayout() so the box and text origin stay
 * in step with the text, bitmap and position.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.ralvavan.utils.transition.BDTransitionEasing;
import view.utils.Pixels;

public class FadingBitmapLabel extends LayoutItem {

	private Context context;
	private Bitmap bitmap;
	private String text;
	private RectF bounds2;
	private Paint bitmapPaint, textPaint;
	/**
	 * textX and textY are the baseline origin passed to drawText, not the box corner.
	 */
	private float textX, textY; // offset for text bounds
	private Rect textBounds;
	private int maxBitmapAlpha, maxTextAlpha;
	private boolean animating;
	private long startTime;
	private int easing;
	private long fadeInEnd, holdEnd, fadeOutEnd;
	/**
	 * Horizontal centre from setPosition; it stays 0 until setPosition is called.
	 */
	private int centerX;

	public FadingBitmapLabel(Context context, Bitmap bitmap, String text) {
		super();
		this.context = context;
		// Must run before the setters, because they use the paints and textBounds allocated here.
		initDefaults();
		setBitmap(bitmap);
		setText(text);
	}

	private void initDefaults() {
		x = y = width = height = 0;
		scale = 1.0f;

		maxBitmapAlpha = 224;
		maxTextAlpha = 255;

		text = "";
		textX = textY = 0;

		bitmap = null;

		bounds2 = new RectF();

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setAlpha(maxBitmapAlpha);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(Pixels.toPixels(22));
		textPaint.setAlpha(maxTextAlpha);

		animating = false;
		easing = BDTransitionEasing.AFAveEasingOutExpo;
		// Times in milliseconds since start(): 0 to 750 fade in, to 1500 hold, to 2250 fade out.
		fadeInEnd = 750;
		holdEnd = 1500;
		fadeOutEnd = 2250;

		textBounds = new Rect();
	}

	private void updateLayout() {
		// Leaves the previous layout unchanged while the text is empty or no usable bitmap exists,
		// which happens in the constructor when setBitmap runs before setText.
		if (!TextUtils.isEmpty(text) && bitmap != null && !bitmap.isRecycled()) {
			final int buffer = Pixels.toPixels(8);
			textPaint.getTextBounds(text, 0, text.length(), textBounds);

			// With an 8 dp buffer of 16 px and text bounds 100 by 20, the box is 132 wide and 16/2
			// + 16 + 20 = 44 high, and x = centerX - 66.
			width = buffer * 2 + textBounds.width();
			height = buffer / 2 + buffer + textBounds.height();

			x = centerX - width / 2.0f;
			textX = x - textBounds.left + buffer;
			// textBounds.top is negative above the baseline and height = bottom - top, so this
			// equals y - top + buffer, putting the tallest glyph's top one buffer below the box
			// top.
			textY = y + textBounds.height() - textBounds.bottom + buffer;

			bounds2.set(x, y, x + width, y + height);
		}
	}

	public void start() {
		animating = true;
		startTime = System.currentTimeMillis();
	}

	public boolean draw(Canvas canvas) {
		if (animating) {
			final long passed = System.currentTimeMillis() - startTime;
			float curBitmapAlpha = maxBitmapAlpha, curTextAlpha = maxTextAlpha;

			if (passed <= fadeInEnd) {
				// Fading in
				final float normalizedTime = (float)passed / (float)fadeInEnd;
				curBitmapAlpha = BDTransitionEasing.getEquationResultforCode(easing, normalizedTime, 0.0f, maxBitmapAlpha, 1.0f);
				curTextAlpha = BDTransitionEasing.getEquationResultforCode(easing, normalizedTime, 0.0f, maxTextAlpha, 1.0f);
			} else if (passed <= holdEnd) {
				// Holding at full alpha
				curBitmapAlpha = maxBitmapAlpha;
				curTextAlpha = maxTextAlpha;
			} else if (passed <= fadeOutEnd) {
				// Fading out
				final float normalizedTime = (float)(passed - holdEnd) / (float)(fadeOutEnd - holdEnd);
				final float bitmapAlpha = BDTransitionEasing.getEquationResultforCode(easing, normalizedTime, 0.0f, maxBitmapAlpha, 1.0f);
				final float textAlpha = BDTransitionEasing.getEquationResultforCode(easing, normalizedTime, 0.0f, maxTextAlpha, 1.0f);
				// The eased amount grows from 0 toward the maximum, so subtracting it takes alpha
				// from the maximum down toward 0.
				curBitmapAlpha = maxBitmapAlpha - bitmapAlpha;
				curTextAlpha = maxTextAlpha - textAlpha;
			} else {
				// Done with animation
				animating = false;
			}

			if (animating) {
				bitmapPaint.setAlpha((int)curBitmapAlpha);
				textPaint.setAlpha((int)curTextAlpha);
				// A null source rectangle scales the whole bitmap to fill bounds2.
				canvas.drawBitmap(bitmap, null, bounds2, bitmapPaint);
				canvas.drawText(text, textX, textY, textPaint);
			}
		}

		return animating;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateLayout();
	}

	public void setText(String text) {
		this.text = text;
		updateLayout();
	}

	public void setPosition(int x, int y) {
		this.centerX = x;
		this.y = y;
		updateLayout();
	}
}
