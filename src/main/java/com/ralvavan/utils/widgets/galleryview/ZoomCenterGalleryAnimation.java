package com.ralvavan.utils.widgets.galleryview;

import android.view.View;
import android.view.animation.Transformation;

/**
 * Animation class for GalleryAbsSpinner.setAnimationClass: the centred item shows at full size,
 * the others smaller the farther they are, scaled around their own centre.
 */
public class ZoomCenterGalleryAnimation extends AbsGalleryAnimation
{
    private static final float MIN_SCALE = 0.75f;

    private final View _view;
    private float _distance;

    public ZoomCenterGalleryAnimation(View view)
    {
        super();
        this._view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation outTransformation)
    {
        float shrink = (1 - MIN_SCALE) * Math.min(1f, Math.abs(_distance)) * interpolatedTime;
        float scale = 1 - shrink;
        outTransformation.getMatrix().setScale(scale, scale, _view.getWidth() / 2f, _view.getHeight() / 2f);
    }

    @Override
    public void setDistanceFromCenter(float distanceFromCenter)
    {
        this._distance = distanceFromCenter;
    }
}
