package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Special Drawable to allow a clip behavior depending on its level
 * Simpler version of ComparatorDividerDrawable, that does not draw divider
 */
public class LevelClipDrawable extends AbstractClipDrawable {

    /**
     * @see AbstractClipDrawable#AbstractClipDrawable(android.content.res.Resources, android.graphics.Bitmap)
     */
    LevelClipDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    protected void clipCanvas(Canvas canvas) {
        // Level runs 0 to 10000, so level 5000 on a 600 px rect starts the visible part at x=297;
        // the 3 px overlap covers the other image's divider.
        int right = (int) (drawRect.right * (getLevel() / 10000f)) - 3;
        Rect rect = drawRect;
        // Keeps only the part right of the split, the reverse of ComparatorDividerDrawable.
        canvas.clipRect(right, rect.top, rect.right, rect.bottom);
    }
}
