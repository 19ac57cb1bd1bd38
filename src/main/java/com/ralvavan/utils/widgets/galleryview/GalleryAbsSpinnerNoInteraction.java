package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Gallery that takes no touch of its own: its owner hands it touches through simulateTouchEvent,
 * in the gallery's coordinates.
 */
public class GalleryAbsSpinnerNoInteraction extends GalleryAbsSpinner
{
    public GalleryAbsSpinnerNoInteraction(Context context)
    {
        super(context);
    }

    public GalleryAbsSpinnerNoInteraction(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Handles a touch as the gallery would handle its own.
     *
     * @return true if the gallery used the event
     */
    public boolean simulateTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }
}
