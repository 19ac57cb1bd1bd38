/*
 * Adds optional text on top of the composer's output. The superclass processing runs first, then
 * the text is drawn centred on the bounds returned by getBounds. The text is drawn onto the canvas
 * argument, not into the returned bitmap. The paint is anti-aliased and centre-aligned, and its
 * colour, size and typeface can be changed through the setters.
 */
package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Gravity;

public class TextComposerDecorator extends ComposerDecorator {

    /**
     * Pixels added to the vertical centre, which moves the text baseline down.
     */
    private static final int Y_OFFSET = 5;

    private Paint _paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String _drawText;

    public TextComposerDecorator(Drawable drawableRef) {
        // Uses top gravity when no gravity is given.
        this(drawableRef, Gravity.TOP);
    }

    public TextComposerDecorator(Drawable drawableRef, int gravity) {
        super(drawableRef, gravity);

        // Centre alignment makes the x coordinate passed to drawText the horizontal middle of the
        // text.
        _paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public Bitmap processBitmap(Bitmap bitmap, Canvas canvas) {
        Bitmap b = super.processBitmap(bitmap, canvas);

        if (_drawText != null) {
            // Drawn after super.processBitmap, so the text appears over the composed drawable.
            canvas.drawText(_drawText, getBounds().centerX(), getBounds().centerY()+Y_OFFSET, _paint);
        }

        return b;
    }

    public void setText(String drawText) {
        // Passing null turns off text drawing.
        _drawText = drawText;

    }

    public void setTextColor(int color) {
        _paint.setColor(color);
    }

    public void setTextSize(float textDpSize) {
        // The value goes unchanged to Paint.setTextSize, which expects pixels; no density scaling
        // is applied here.
        _paint.setTextSize(textDpSize);
    }

    public void setTextTypeface(Typeface typeface) {
        _paint.setTypeface(typeface);
    }
}
