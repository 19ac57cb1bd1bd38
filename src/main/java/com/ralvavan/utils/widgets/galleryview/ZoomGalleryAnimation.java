/*
 * Pushes a gallery item back along the camera's z axis, more the farther it sits from the center,
 * and grows the push with animation time. The camera is created in initialize, so initialize must
 * run before applyTransformation; setDistanceFromCenter changes the depth used by later frames.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * Zoom animation for gallery items.
 */
public class ZoomGalleryAnimation extends AbsGalleryAnimation
{
    private Camera _camera;

    private float _maxZoom = 70;
    private float _distance;
    private float _centerX;
    private float _centerY;

    public ZoomGalleryAnimation(float distanceFromCenter, float centerX, float centerY)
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
    protected void applyTransformation(float interpolatedTime, final Transformation outTransformation)
    {
	// Caps the magnitude at _maxZoom: distance 0.5 gives 35, while 2 or -2 gives 70.
	float zoom = _distance * _maxZoom;
	zoom = (Math.abs(zoom) > _maxZoom ? _maxZoom : zoom);
	float animZoom = zoom * interpolatedTime;

	float centerX = _centerX;
	float centerY = _centerY;
	final Camera camera = _camera;
	final Matrix matrix = outTransformation.getMatrix();

	// Save and restore keep each frame's translate from piling onto the next.
	camera.save();
	// The sign drops out here, so at full time the depth reaches at most 280.
	camera.translate(0.0f, 0.0f, Math.abs(animZoom) * 4);
	camera.getMatrix(matrix);
	camera.restore();
	// Pre- and post-translating moves the pivot to (centerX, centerY) instead of the view's
	// origin.
	matrix.preTranslate(-centerX, -centerY);
	matrix.postTranslate(centerX, centerY);

    }
    
    @Override
    public void setDistanceFromCenter(float distanceFromCenter)
    {
	this._distance = distanceFromCenter;
    }
}
