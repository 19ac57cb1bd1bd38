package app.graphics2;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Holds a semi-transparent black fill paint used to shade part of the canvas.
 */
public class ShadeOverlay {
    private Paint paint;
    private int alpha;

    public ShadeOverlay(int alpha) {
        // The paint always gets the fixed 0x80 black; the alpha argument is only stored and never
        // applied to it.
        initPaint();
        this.alpha = alpha;
    }

    /**
     * This constructor leaves alpha at zero and uses the given paint as is, without any setup.
     */
    public ShadeOverlay(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.argb(0x80, 0, 0,0));
        paint.setStyle(Paint.Style.FILL);
    }
}
