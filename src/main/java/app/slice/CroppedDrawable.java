/*
 * Wraps another drawable and draws only one strip of it, chosen by offset and size as fractions of
 * the bounds, shifted so the strip starts at the canvas origin. When vertical is true the strip is
 * a column spanning the full height; otherwise it is a row spanning the full width. Bounds, alpha
 * and color filter go to the wrapped image. As the image's callback, this drawable relays its
 * invalidate and schedule requests to its own host, and each setter calls invalidateSelf so the
 * host redraws.
 */
package app.slice;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class CroppedDrawable extends Drawable implements Drawable.Callback {

    private final Drawable image;
    private float offset;
    private float size;

    private boolean vertical;


    CroppedDrawable(Drawable image, float offset, float size, boolean vertical) {
        if (image != null) {
            // Registering as the callback routes the image's invalidate and schedule calls to the
            // three methods at the bottom, which pass them on to this drawable's host.
            image.setCallback(this);
        }
        this.image = image;
        this.offset = offset;
        this.size = size;
        this.vertical = vertical;
    }

    public void setSize(float size) {
        this.size = size;

        invalidateSelf();
    }

    public void setOffset(float offset) {
        this.offset = offset;

        invalidateSelf();
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;

        invalidateSelf();
    }


    @Override
    public void draw(Canvas canvas) {
        int beginX;
        int endX;
        int beginY;
        int endY;
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Only the part between offset and offset + size (as fractions of the bounds) is drawn
        if (vertical) {
            beginY = 0;
            endY = height;
            // Worked example: width 200, offset 0.25 and size 0.3 give beginX floor(50) = 50 and
            // endX ceil(110) = 110, a 60-pixel column. Floor and ceil round outward, so fractional
            // edges still show their partial pixels.
            beginX = (int) Math.floor(offset * (float) width);
            endX = (int) Math.ceil((offset + size) * (float) width);
        } else {
            beginX = 0;
            endX = width;
            beginY = (int) Math.floor(offset * (float) height);
            endY = (int) Math.ceil((offset + size) * (float) height);
        }

        // After this translation, image coordinates beginX..endX land on canvas 0..endX-beginX.
        // The clip uses the same image coordinates, so it keeps only the strip.
        canvas.translate(-1 * beginX, -1 * beginY);
        canvas.clipRect(beginX, beginY, endX, endY);

        if (image != null) {
            image.draw(canvas);
        } else {
            // With no image nothing is drawn; the call only logs.
            Log.e("PID", "Full image is null");
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return image != null ? image.getIntrinsicHeight() : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return image != null ? image.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (image != null) {
            // The image's bounds follow this drawable's bounds, so the fractions in draw apply to
            // the same rectangle the image fills.
            image.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }


    @Override
    public void setAlpha(int alpha) {
        if (image != null) {
            image.setAlpha(alpha);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        // With an image, this overload sets only the image's bounds and skips the superclass. This
        // drawable's own bounds and onBoundsChange are then reached only through the int overload
        // of setBounds.
        if (image != null) {
            image.setBounds(bounds);
        } else {
            super.setBounds(bounds);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (image != null) {
            image.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        // Reports opaque whatever the image content or alpha.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
