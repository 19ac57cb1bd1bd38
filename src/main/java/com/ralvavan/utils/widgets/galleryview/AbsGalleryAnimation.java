package com.ralvavan.utils.widgets.galleryview;

import android.view.animation.Animation;

/**
 * Transformation of a gallery item that depends on its distance from the gallery's centre. The
 * gallery attaches one to each item and updates the distance as the items move.
 */
public abstract class AbsGalleryAnimation extends Animation
{
    public AbsGalleryAnimation()
    {
        super();
    }

    /**
     * @param distanceFromCenter distance of the item from the centre, in item widths (0 for the
     *                           centred item)
     */
    public abstract void setDistanceFromCenter(float distanceFromCenter);
}
