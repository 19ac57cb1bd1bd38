package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Special Drawable to allow a clip behavior depending on its level, and draws a line at the border of the clip
 */
public class ComparatorDividerDrawable extends AbstractClipDrawable {

    private int dividerX;
    private Paint dividerPaint;

    /**
     * @see AbstractClipDrawable#AbstractClipDrawable(android.content.res.Resources, android.graphics.Bitmap)
     */
    ComparatorDividerDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void clipCanvas(Canvas canvas) {
        // Level 0 to 10000 maps to a fraction of the width: level 2500 on 800 px gives
        // dividerX=200.
        dividerX = (int) (drawRect.right * (getLevel() / 10000f));
        Rect rect = drawRect;
        // Keeps only the part left of the split.
        canvas.clipRect(rect.left, rect.top, dividerX, rect.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // clipCanvas runs inside super.draw and sets dividerX, so the line must be drawn after it.
        super.draw(canvas);

        Rect rect = drawRect;
        // Drawn after restore, so the line is not clipped away at the border.
        canvas.drawLine(dividerX, rect.top, dividerX, rect.bottom, dividerPaint);
    }
}
