package com.ralvavan.utils.widgets.galleryview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * Cover flow animation: an item turns around its vertical axis as it moves away from the centre.
 */
public class RotateGalleryAnimation extends AbsGalleryAnimation
{
    private Camera _camera;

    private float _maxRotation = 60;
    private float _distance;
    private final float _centerX;
    private final float _centerY;

    public RotateGalleryAnimation(float distanceFromCenter, float centerX, float centerY)
    {
        super();
        this._distance = distanceFromCenter;
        this._centerX = centerX;
        this._centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        this._camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation outTransformation)
    {
        // One item width away turns the item by the whole angle, items farther keep it.
        float rotation = Math.max(-_maxRotation, Math.min(_maxRotation, _distance * _maxRotation));
        Matrix matrix = outTransformation.getMatrix();

        _camera.save();
        _camera.rotateY(rotation * interpolatedTime);
        _camera.getMatrix(matrix);
        _camera.restore();
        matrix.preTranslate(-_centerX, -_centerY);
        matrix.postTranslate(_centerX, _centerY);
    }

    @Override
    public void setDistanceFromCenter(float distanceFromCenter)
    {
        this._distance = distanceFromCenter;
    }
}
