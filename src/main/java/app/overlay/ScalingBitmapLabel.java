/*
 * A bitmap with a centred caption whose alpha pulses between a dim base and full opacity for as
 * long as it is drawn after start(). Each cycle fades up over 375 ms and back down over the next
 * 375 ms, then restarts, so draw() keeps returning true. The box takes the bitmap's size;
 * setPosition centres it on a point and setText recomputes the caption origin inside it.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvavan.utils.transition.BDTransitionEasing;

public class ScalingBitmapLabel extends LayoutItem {

	private Context context;
	private Bitmap bitmap;
	private String text;
	private RectF bounds3;
	private Paint bitmapPaint, textPaint;
	private float textX, textY; // offset for text bounds
	private int maxBitmapAlpha, maxTextAlpha, baseAlpha;
	private boolean animating;
	private long startTime;
	private int easing;
	private long fadeInEnd, holdEnd, fadeOutEnd;

	public ScalingBitmapLabel(Context context, Bitmap bitmap, String text) {
		super();
		this.context = context;
		initDefaults();
		setBitmap(bitmap);
		setText(text);
	}

	private void initDefaults() {
		x = y = width = height = 0;
		scale = 1.0f;

		maxBitmapAlpha = 255;
		maxTextAlpha = 255;
		// Floor of the pulse; both paints start at this alpha.
		baseAlpha = 64;

		text = "";
		textX = textY = 0;

		bitmap = null;

		bounds3 = new RectF();

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setAlpha(baseAlpha);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(22f);
		textPaint.setAlpha(baseAlpha);

		animating = false;
		easing = BDTransitionEasing.AFAveEasingInOutQuad;
		fadeInEnd = 375;
		// holdEnd equals fadeInEnd, so the fade-down begins as soon as the fade-up ends.
		holdEnd = 375;
		fadeOutEnd = 750;
	}

	/**
	 * Requires a non-null bitmap. It is only called from the constructor, while x and y are still
	 * 0, so the right and bottom set here equal the bitmap's width and height.
	 */
	private void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.width = this.bitmap.getWidth();
		this.height = this.bitmap.getHeight();
		this.bounds3 = new RectF(x, y, width, height);
	}

	public void start() {
		animating = true;
		startTime = System.currentTimeMillis();
	}

	public boolean draw(Canvas canvas) {
		if (animating) {
			final long passed = System.currentTimeMillis() - startTime;
			float curBitmapAlpha = baseAlpha, curTextAlpha = baseAlpha;

			if (passed <= fadeInEnd) {
				// Fading in
				final float normalizedTime = (float)passed / (float)fadeInEnd;
				// The easing range is max - base, here 255 - 64 = 191, so alpha climbs from 64 to
				// 255.
				float bitmapAlpha = BDTransitionEasing.getEquationResultforCode(easing, normalizedTime, 0.0f, maxBitmapAlpha - baseAlpha, 1.0f);
				float textAlpha = BDTransitionEasing.getEquationResultforCode(easing, normalizedTime, 0.0f, maxTextAlpha - baseAlpha, 1.0f);
				curBitmapAlpha = baseAlpha + bitmapAlpha;
				curTextAlpha = baseAlpha + textAlpha;
			} else if (passed <= holdEnd) {
				// Holding at full alpha
				curBitmapAlpha = maxBitmapAlpha;
				curTextAlpha = maxTextAlpha;
			} else if (passed <= fadeOutEnd) {
				// Fading out
				final float normalizedTime = (float)(passed - holdEnd) / (float)(fadeOutEnd - holdEnd);
				final float bitmapAlpha = BDTransitionEasing.getEquationResultforCode(easing, normalizedTime, 0.0f, maxBitmapAlpha - baseAlpha, 1.0f);
				final float textAlpha = BDTransitionEasing.getEquationResultforCode(easing, normalizedTime, 0.0f, maxTextAlpha - baseAlpha, 1.0f);
				curBitmapAlpha = maxBitmapAlpha - bitmapAlpha;
				curTextAlpha = maxTextAlpha - textAlpha;
			} else {
				// start the looping of the animation
				startTime = System.currentTimeMillis();
			}

			if (animating) {
				bitmapPaint.setAlpha((int)curBitmapAlpha);
				textPaint.setAlpha((int)curTextAlpha);
				canvas.drawBitmap(bitmap, null, bounds3, bitmapPaint);
				canvas.drawText(text, textX, textY, textPaint);
			}
		}

		return animating;
	}

	public void setText(String text) {
		this.text = text;
		// Centres the measured text horizontally in the box; it depends on width, so the
		// constructor sets the bitmap first.
		textX = x + (width - textPaint.measureText(text)) / 2;
		// Puts the baseline below the vertical centre by half the spare height, less 2 px: with y
		// 0, height 40 and text size 22, textY = 40 - 9 - 2 = 29.
		textY = (y + height) - ((height - textPaint.getTextSize()) / 2) - 2;
	}

	public void setPosition(int x, int y) {
		// The given x is the centre, so half the bitmap width is taken off to get the left edge.
		this.x = x - width / 2.0f;
		this.y = y;
		bounds3.offsetTo(this.x, this.y);
		// Recomputes the text origin, which is derived from the new x and y.
		setText(text);
	}
}
