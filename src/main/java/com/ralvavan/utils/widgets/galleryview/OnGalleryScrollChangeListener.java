package com.ralvavan.utils.widgets.galleryview;

import android.view.MotionEvent;

/**
 * A view that follows a gallery: it gets the gallery's touches and scrolls, and learns which of
 * the linked views leads the touch.
 */
public interface OnGalleryScrollChangeListener
{
    /**
     * @param isTouchFirst true when this view leads the touch, false while another one does
     */
    void isTouchFirst(boolean isTouchFirst);

    void startScrollFromGallery(int distance, int duration);

    void startScrollFromGallery(int distance);

    boolean dispatchTouchEventFromGallery(MotionEvent event);
}
