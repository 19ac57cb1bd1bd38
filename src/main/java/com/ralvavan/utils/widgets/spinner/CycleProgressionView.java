/*
 * Draws a circular progress indicator: a stroked ring, a translucent filled disc inside it and a
 * pie wedge that grows clockwise from the top. setMax stores the total, and setProgress stores the
 * current amount, turns the ratio into a sweep angle and schedules a redraw. onDraw paints the
 * three layers in that order with one shared Paint. Diameter, colours and ring width are fields
 * read at draw time, and only setProgress requests a redraw.
 */
package com.ralvavan.utils.widgets.spinner;

import view.utils.Pixels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 
 * CycleProgressionView draws a circle with a clock counter progress.
 * 
 * {@link CycleProgressBar}
 * 
 *
 */
public class CycleProgressionView extends View {

    private static final int DEGREES_IN_CIRCLE = 360;
    public static final int PROGRESS_DIAMETER = 45;

    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 starts the wedge at twelve
     * o'clock.
     */
    private static final int START_DEGREE = -90;

    /**
     * Circle's diameter.
     */
    private float _width;
    private float _height;
    private float _ringWidth;

    /**
     * Paint.
     */
    private Paint _paint;

    /**
     * Define the download progress.
     */
    private float _downloadProgress;
    private float _downloadSize;

    /**
     * Rect to draw the arc.
     */
    private RectF _progressButtonSize;

    /**
     * Define the arc degree.
     */
    private float _arcDegree;

    /**
     * Color.
     */
    private int _progressColor;
    private int _ringColor;
    private int _backgroundColor;

    public CycleProgressionView(Context context) {
        super(context);
        init();
    }

    private void init() {
        _arcDegree = 0;
        // The default diameter is 45 passed through Pixels.toPixels; setProgressDiameter later
        // replaces it with a value used as given.
        _width = Pixels.toPixels(PROGRESS_DIAMETER);
        _height = Pixels.toPixels(PROGRESS_DIAMETER);
        _ringWidth = 3f;
        _progressColor = Color.argb(222, 255, 255, 255);
        _ringColor = Color.WHITE;
        _backgroundColor = Color.argb(50, 55, 55, 55);

        _paint = new Paint();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setAntiAlias(true);

        _progressButtonSize = new RectF(0, 0, _width, _height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        _paint.setStyle(Paint.Style.STROKE);
        _paint.setAntiAlias(true);
        _paint.setColor(_ringColor);
        _paint.setStrokeWidth(_ringWidth);
        // Both centre coordinates use _width, so the drawing assumes a square. Subtracting half
        // the stroke keeps the ring inside the bounds: width 90 and ring 3 give radius 43.5, with
        // the stroke spanning 42 to 45.
        canvas.drawCircle(_width / 2, _width / 2, _width / 2 - _ringWidth / 2, _paint);

        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(_backgroundColor);
        // A radius of width/2 minus the ring width (42 in that example) makes the disc end where
        // the ring's stroke begins.
        canvas.drawCircle(_width / 2, _width / 2, _width / 2 - _ringWidth, _paint);

        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(_progressColor);
        // With useCenter true the arc closes through the centre, giving a wedge over the full rect
        // that is drawn over the ring and disc; a sweep of 360 or more fills the whole circle.
        canvas.drawArc(_progressButtonSize, START_DEGREE, _arcDegree, true, _paint);
    }

    /**
     * Set the progress.
     */
    public void setProgress(int progress) {
        _downloadProgress = progress;
        calculateArcDegree();
        postInvalidate();
    }

    /**
     * Set the diameter.
     */
    public void setProgressDiameter(int progressDiameter) {
        _width = progressDiameter;
        _height = progressDiameter;
        // Nothing is redrawn here; the new size shows on the next draw.
        _progressButtonSize = new RectF(0, 0, _width, _height);
    }

    /**
     * Calcul the degree to draw.
     */
    private void calculateArcDegree() {
        // This is float division: progress 25 with max 100 gives 0.25 * 360 = 90 degrees. A max of
        // 0 yields Infinity or NaN rather than an exception, and progress above max gives more
        // than 360.
        _arcDegree = (_downloadProgress / _downloadSize) * DEGREES_IN_CIRCLE;
    }

    /**
     * Set the max download size.
     */
    public void setMax(int max) {
        // The sweep is not recomputed here, so setMax must come before the setProgress it should
        // affect.
        _downloadSize = max;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        _backgroundColor = progressBackgroundColor;
    }

    public void setProgressColor(int progressColor) {
        _progressColor = progressColor;
    }

    public void setProgressRingColor(int ringColor) {
        _ringColor = ringColor;
    }

    public void setProgressRingWidth(float ringWidth) {
        _ringWidth = ringWidth;
    }
}
