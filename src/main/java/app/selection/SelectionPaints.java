/*
 * Defines highlight colour constants and builds the paints used to draw a selection: a translucent
 * blue fill and two red outlines two pixels wide. Each paint is wrapped in a ShadeOverlay.
 */
package app.selection;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import app.graphics2.ShadeOverlay;

public class SelectionPaints {

    /**
     * Highlight colours use alpha 140 of 255, about 55% opaque, so content underneath stays
     * visible. Yellow uses 128, about half.
     */
    public static final int slateHighlight = Color.argb(140, 119, 136, 153);
    public static final int blueHighlight = Color.argb(140, 115, 205, 255);
    public static final int pinkHighlight = Color.argb(140, 255, 160,230);
    public static final int opaqueBlack = Color.argb(255, 0, 0, 0);
    public static final int greenHighlight = Color.argb(140, 195, 255, 75);
    public static final int yellowHighlight = Color.argb(128, 255, 255, 101);


    public static final int defaultHighlight = blueHighlight;

    /**
     * Field initialisers run before the constructor body, so fillPaint already exists when the
     * constructor assigns it to currentPaint.
     */
    private ShadeOverlay fillPaint = createFillPaint();
    private ShadeOverlay strokePaint;
    private ShadeOverlay secondaryStrokePaint;
    private ShadeOverlay currentPaint;

    public ShadeOverlay getSecondaryStrokePaint() {
        return secondaryStrokePaint;
    }

    public ShadeOverlay getStrokePaint() {
        return strokePaint;
    }

    public SelectionPaints() {
        Paint localStrokePaint = new Paint();
        localStrokePaint.setColor(Color.argb(255, 255, 0, 0));
        localStrokePaint.setStyle(Style.STROKE);
        localStrokePaint.setStrokeWidth(2);
        strokePaint = new ShadeOverlay(localStrokePaint);
        strokePaint.setAlpha(2);

        Paint localStrokePaint2 = new Paint();
        localStrokePaint2.setColor(Color.argb(255, 255, 0, 0));
        localStrokePaint2.setStyle(Style.STROKE);
        localStrokePaint2.setStrokeWidth(2);
        // Has the same colour, style and width as the primary stroke. Only the primary stroke gets
        // setAlpha(2).
        secondaryStrokePaint = new ShadeOverlay(localStrokePaint2);

        currentPaint = fillPaint;
    }

    private ShadeOverlay createFillPaint() {
        Paint localPaint = new Paint();
        localPaint.setColor(blueHighlight);
        localPaint.setStyle(Style.FILL);
        return new ShadeOverlay(localPaint);
    }

}
