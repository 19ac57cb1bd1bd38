package com.ralvavan.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Classe permettant de créer une animation de scale et de translation en fonction de deux Rect d'une View 
 */
public class ViewBoundsAnimation extends Animation
{
	private Camera _camera;
	private Rect _beginPosition;
	private Rect _endPosition;

	private float _finalHeight;
	private float _finalWidth;
	private float _finalCenterX;
	private float _finalCenterY;
	private float _centerX;
	private float _centerY;
	private float _viewCenterX;
	private float _viewCenterY;
	private float _viewWidth;
	private float _viewHeight;
	private float _minScale = 0.0f;

	/**
	 * Constructeur à partir des positions de début et de fin
	 * @param beginPosition
	 * @param endPosition
	 */
	public ViewBoundsAnimation(Rect beginPosition, Rect endPosition)
	{
		_beginPosition = beginPosition;
		_endPosition = endPosition;

		// Integer division, so an odd height of 101 gives a centre of 50, not 50.5.
		_centerY = _beginPosition.height()/2;
        _centerX = _beginPosition.width()/2;
        _finalHeight = _endPosition.height();
        _finalWidth = _endPosition.width();
		_finalCenterX = _endPosition.exactCenterX();
		_finalCenterY = _endPosition.exactCenterY();
		_viewCenterX = _beginPosition.exactCenterX();
		_viewCenterY = _beginPosition.exactCenterY();
		_viewWidth = _beginPosition.width();
		_viewHeight = _beginPosition.height();	
	}


	/**
	 * Constructeur dont la position de début est calculée à partir de la vue
	 * @param view
	 * @param endPosition
	 */
	public ViewBoundsAnimation(View view, Rect endPosition)
	{
		Rect previewViewRectSaveState = new Rect();
		
		// Offsets are summed up to the view just below the root, so the rect is in root view
		// coordinates.
		previewViewRectSaveState.bottom = view.getHeight() + getMarginTop(view);
		previewViewRectSaveState.top = getMarginTop(view);
		previewViewRectSaveState.left = getMarginLeft(view);
		previewViewRectSaveState.right = view.getWidth() + getMarginLeft(view);
		
		_endPosition = endPosition;
		
		_centerY = previewViewRectSaveState.height()/2;
		_centerX = previewViewRectSaveState.width()/2;
        _finalHeight = _endPosition.height();
        _finalWidth = _endPosition.width();
		_finalCenterX = _endPosition.exactCenterX();
		_finalCenterY = _endPosition.exactCenterY();
		_viewCenterX = previewViewRectSaveState.exactCenterX();
		_viewCenterY = previewViewRectSaveState.exactCenterY();
		_viewWidth = previewViewRectSaveState.width();
		_viewHeight = previewViewRectSaveState.height();	
	}
	
	/**
	 * Méthode qui retourne le marge en x
	 * @param view
	 * @return Marge en x
	 */
	private int getMarginLeft(View view)
    {
		if (view != null)
		{
			// Casting the parent to View assumes it is a View until the root is reached.
			if (view.getParent() != view.getRootView())
				return (view.getLeft() + getMarginLeft((View) view.getParent()));
			else
				return view.getLeft();
		}
		return 0;
    }
	
	
	/**
	 * Méthode qui retourne le marge en y
	 * @param view
	 * @return Marge en y
	 */
	private int getMarginTop(View view)
    {
		if (view != null)
		{
			if (view.getParent() != view.getRootView())
				return (view.getTop() + getMarginTop((View) view.getParent()));
				else
					return view.getTop();
		}
		return 0;
    }
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation)
	{	
		
		// Adapter la position et la taille pendant la transformation
	    // par rapport à la position finale.
		_minScale = Math.min(_finalWidth / _viewWidth, _finalHeight / _viewHeight);
       

        // Moves linearly from 1 at the start to _minScale at the end.
        final float scale = (1 + (interpolatedTime * (_minScale - 1)));
        final float translateX = interpolatedTime * (_finalCenterX - _viewCenterX);
        // Y is reversed because a positive Camera translation moves up on screen while view
        // coordinates grow downward.
        final float translateY = interpolatedTime * (_viewCenterY - _finalCenterY);
        
        final float centerX = _centerX;
        final float centerY = _centerY;
        final Camera camera = _camera;
        final Matrix matrix = transformation.getMatrix();

        camera.save();
        // Divided by the scale because the scale is applied after this translation, for example
        // 0.25 turns a 30 px move into 120 px before the scale.
        camera.translate(translateX / scale, translateY / scale, 0);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.postScale(scale, scale);
        // The pre and post translations make the scale pivot on the begin rect's centre, measured
        // from the view's own corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);	
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here because applyTransformation uses the camera and would fail if this step
		// were skipped.
		_camera = new Camera();
	}
}
