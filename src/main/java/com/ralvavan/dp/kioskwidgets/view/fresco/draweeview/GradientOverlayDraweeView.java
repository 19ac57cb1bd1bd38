/*
 * Paints a horizontal linear gradient over the whole view after the bordered image is drawn. The
 * gradient is defined over 50 pixels and stretched to the view width through a scale matrix
 * whenever the view is measured or resized; by default it runs from transparent on the left to
 * white on the right. init, which the parent constructor calls, creates the paint, matrix and
 * default gradient, so they exist before onMeasure uses them.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

public class GradientOverlayDraweeView extends BorderRoundedDraweeView
{

    private static final int[] defaultColors = { Color.TRANSPARENT, Color.WHITE };
    private Paint overlayPaint;
    protected LinearGradient gradient;
    protected Matrix gradientMatrix;

    public GradientOverlayDraweeView(Context context)
    {
        super(context);
    }

    private void applyGradient(int[] colors, float[] stops)
    {
        // Defined from x 0 to 50 with CLAMP, so beyond the right end the last color continues
        // until the matrix stretches the span; null stops spread the colors evenly.
        gradient = new LinearGradient(0, 0, 50, 0, colors, stops, Shader.TileMode.CLAMP);
        overlayPaint.setShader(gradient);
    }

    @Override
    public void init()
    {
        super.init();

        gradientMatrix = new Matrix();
        overlayPaint = new Paint();

        setGradientColors(defaultColors);
        overlayPaint.setShader(gradient);
    }

    public GradientOverlayDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (overlayPaint != null)
        {
            // drawPaint fills the entire canvas with the shader, so the overlay also covers the
            // padding and the borders drawn by the parent.
            canvas.drawPaint(overlayPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stretch the 50px wide gradient over the whole view width
        gradientMatrix.setScale(getMeasuredWidth() / 50f, 1.0f);
        // With a measured width of 400 the scale is 8, so the gradient's 0 to 50 span covers 0 to
        // 400.
        gradient.setLocalMatrix(gradientMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same scaling as onMeasure, applied with the new width so the overlay follows size
        // changes.
        gradientMatrix.setScale(w / 50f, 1.0f);
        gradient.setLocalMatrix(gradientMatrix);
    }

    public int getOverlayAlpha()
    {
        return overlayPaint.getAlpha();
    }

    public void setOverlayAlpha(int alpha)
    {
        // Paint alpha from 0 to 255, applied on top of any alpha already in the gradient colors.
        overlayPaint.setAlpha(alpha);
    }

    public void setGradientColors(int[] colors)
    {
        // applyGradient builds a new shader without the scale matrix, so the width stretch is
        // applied again only at the next onMeasure or onSizeChanged.
        applyGradient(colors, null);
        postInvalidate();
    }

    public void setGradientStops(int[] colors, float[] stops)
    {
        applyGradient(colors, stops);
        postInvalidate();
    }
}
