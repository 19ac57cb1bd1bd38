/*
 * Static canvas helpers for debug overlays: outlined bounds, outlined text and text centred in a
 * rectangle. Each helper takes the caller's paint, changes it for a moment and puts back what it
 * changed.
 */
package app.drawing2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

public class DebugDraw {

    static public void drawDebugBounds(Canvas canvas, float mLeft, float mTop, float mRight, float mBottom, Paint paint) {

        // Only the colour is saved and restored; style and stroke width stay as the caller set
        // them.
        int color = paint.getColor();

        canvas.drawRect(mLeft, mTop, mRight, mBottom, paint);
        // Both diagonals and the four edges are drawn in translucent black over the rectangle
        // drawn in the caller's colour.
        paint.setColor(0x60000000);
        canvas.drawLine(mLeft, mTop, mRight, mBottom, paint);
        canvas.drawLine(mLeft, mBottom, mRight, mTop, paint);
        canvas.drawLine(mLeft, mTop, mLeft, mBottom, paint);
        canvas.drawLine(mLeft, mTop, mRight, mTop, paint);
        canvas.drawLine(mRight, mTop, mRight, mBottom, paint);
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, paint);

        paint.setColor(color);

    }

    static public void drawOutlinedText(Canvas canvas, String text, float mLeft, float mTop,  Paint mStrokePaint)
    {

        //draw the text with a translucent black outline first, which helps visibility of the text
        int fillColor = mStrokePaint.getColor();
        // Style and stroke width are saved with the colour so the caller's paint ends unchanged
        // after the outline pass.
        Paint.Style style = mStrokePaint.getStyle();
        float stSize = mStrokePaint.getStrokeWidth();

        mStrokePaint.setColor(0x60000000);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // Outline width scales with text size but never drops below 2, e.g. size 24 gives 4 and
        // size 9 gives 2.
        mStrokePaint.setStrokeWidth(Math.max(mStrokePaint.getTextSize() / 6, 2));
        canvas.drawText(text, mLeft, mTop, mStrokePaint);

        //then draw text normally
        mStrokePaint.setColor(fillColor);
        mStrokePaint.setStyle(style);

        mStrokePaint.setStrokeWidth(stSize);

        canvas.drawText(text, mLeft, mTop, mStrokePaint);
    }

    static public void drawCenteredText(Canvas canvas, String s, RectF textRect, TextPaint textPaint) {
        // Ascent is negative, so this is the full line height; the offset moves the baseline so
        // the glyph box is centred, e.g. ascent -20 and descent 5 give offset 7.5.
        float textHeight = textPaint.descent() - textPaint.ascent();
        float textOffset = (textHeight / 2) - textPaint.descent();

        // The x passed is the rectangle's centre, so horizontal centring relies on the paint's
        // text align being CENTER.
        canvas.drawText(s, textRect.centerX(), textRect.centerY() + textOffset, textPaint);
    }
}
