/*
 * setRotation converts degrees to a level, and onLevelChange converts the level back into the
 * angle that draw applies around the centre of the bounds.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ui.drawable.DrawableWrapper;

/**
 * Drawable wrapper that draws the wrapped drawable rotated around its center.
 * The rotation is stored in the drawable level: level 5000 is 0 degrees, each 5000 steps add 360 degrees.
*/
public class RotatingDrawable extends DrawableWrapper
{

    float rotation;

    public RotatingDrawable(Drawable drawable, float startRotation)
    {
        super(drawable);
        setRotation(startRotation);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Drawable d = getWrappedDrawable();
        if (d == null)
            return;

        Rect bounds = getBounds();
        float px = bounds.width() / 2f;
        float py = bounds.height() / 2f;

        // Saving and restoring to this count keeps the rotation from leaking into whatever the
        // canvas draws next.
        final int saveCount = canvas.save();
        // The pivot adds bounds.left and bounds.top because the centre offsets are relative to the
        // bounds.
        canvas.rotate(rotation, px + bounds.left, py + bounds.top);

        d.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected boolean onLevelChange(int level)
    {
        super.onLevelChange(level);
     rotation = ((level-5000)/5000.0f)*360.0f;
     return true;
    }

    public float getRotation()
    {
        return rotation;
    }

    /**
     * Maps degrees to a level as deg/360*5000+5000, truncated to int. For example, 90 degrees
     * gives 6250, which onLevelChange turns back into 90.
     */
    public void setRotation(float rotationInDegrees)
    {
        if( rotationInDegrees <= 360.0f || rotationInDegrees >= -360.0f)
         setLevel((int) (((rotationInDegrees-360.0f)/360.0f)*5000.0f) + 10000);
  }

}
