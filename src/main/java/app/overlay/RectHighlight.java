/*
 * A translucent green outline around a fixed rectangle that fades in and then fades out once after
 * start(). The owner calls draw() each frame; it returns false once the 2000 ms cycle has ended,
 * and nothing is drawn after that.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.utils.transition.BDTransitionEasing;

public class RectHighlight {
	private Rect rect;
	private Paint paint;
	private int alpha;
	private boolean animating;
	private long startTime;
	private long fadeInEnd, holdEnd, fadeOutEnd;

	public RectHighlight(Rect rect) {
		initPaint();
		// Stores the caller's Rect reference, so later changes to that Rect move the outline.
		this.rect = rect;
	}

	private void initPaint() {
		alpha = 192;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAlpha(alpha);
		paint.setColor(Color.rgb(119, 170, 119));
		paint.setStrokeWidth(5.0f);
		paint.setStyle(Paint.Style.STROKE);

		animating = false;
		fadeInEnd = 1000;
		// holdEnd equals fadeInEnd, so the fade-out starts straight after the 1000 ms fade-in.
		holdEnd = 1000;
		fadeOutEnd = 2000;
	}

	public void start() {
		animating = true;
		startTime = System.currentTimeMillis();
	}

	public boolean draw(Canvas canvas) {
		if (animating) {
			final long passed = System.currentTimeMillis() - startTime;
			float curAlpha = alpha;

			if (passed <= fadeInEnd) {
				// Fading in
				final float normalizedTime = (float)passed / (float)fadeInEnd;
				// Ease-out cubic for the fade-in and ease-in cubic for the fade-out below, each
				// over the 0 to 192 alpha range.
				curAlpha = BDTransitionEasing.getEquationResultforCode(BDTransitionEasing.AFAveEasingOutCubic, normalizedTime, 0.0f, alpha, 1.0f);
			} else if (passed <= holdEnd) {
				// Holding at full alpha
				curAlpha = alpha;
			} else if (passed <= fadeOutEnd) {
				// Fading out
				final float normalizedTime = (float)(passed - holdEnd) / (float)(fadeOutEnd - holdEnd);
				final float alphaFactor = BDTransitionEasing.getEquationResultforCode(BDTransitionEasing.AFAveEasingInCubic, normalizedTime, 0.0f, alpha, 1.0f);
				// At 1500 ms the time fraction is (1500 - 1000) / 1000 = 0.5, and the eased amount
				// is taken from 192.
				curAlpha = alpha - alphaFactor;
			} else {
				// Done with animation
				animating = false;
			}

			if (animating) {
				paint.setAlpha((int)curAlpha);
				canvas.drawRect(rect, paint);
			}
		}

		return animating;
	}
}
