/*
 * Shows an image through an explicit matrix that fits the whole image into a sub-rectangle of the
 * view, given as fractions of the view's width and height. The image size comes from
 * setImageBitmap or setImageDrawable through applySize, and the view size comes from
 * onSizeChanged. Both paths end in applyTransform, which rebuilds the matrix from the stored
 * origin rect, relative rect and fit mode. The scale type is held at MATRIX, so this matrix is
 * what the view draws with.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CropImageView extends ImageView {

	/**
	 * Fractions from 0 to 1 of the view's size; it starts as the full view (0,0,1,1).
	 */
	protected RectF _relativeContentRect;
	protected int _viewWidth = 0;
	protected int _viewHeight = 0;

	protected int _imgWidth;
	protected int _imgHeight;

	/**
	 * Size and scale of the image as first fitted after a reset; captured once in applyTransform
	 * and kept until reset clears _fitImgWidth.
	 */
	protected float _fitImgWidth;
	protected float _fitImgHeight;
	protected float _fitImgScaleX;
	protected float _fitImgScaleY;

	protected Matrix.ScaleToFit _fitMode = Matrix.ScaleToFit.CENTER;
	protected RectF _originRect = new RectF();
	protected RectF _destRect = new RectF();
	protected float[] _matrixRecycle = new float[9];

	protected Matrix _currentCropMatrix;

	public CropImageView(Context context) {
		super(context);
		super.setScaleType(ScaleType.MATRIX);
		_relativeContentRect = new RectF(0, 0, 1, 1);
		_currentCropMatrix = new Matrix();
	}

	/**
	 * A zero or negative size keeps the old origin rect, and the transform is reapplied only once
	 * the view has been measured.
	 */
	protected void applySize(int width, int height) {
		_imgWidth = width;
		_imgHeight = height;
		if (_imgWidth <= 0 || _imgHeight <= 0) {
			return;
		}
		_originRect = new RectF(0, 0, _imgWidth, _imgHeight);
		if (_viewWidth > 0 && _viewHeight > 0) {
			applyTransform(_viewWidth, _viewHeight);
		}
	}

	protected void applyTransform() {
		applyTransform(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		_viewWidth = w;
		_viewHeight = h;
		applyTransform(_viewWidth, _viewHeight);
	}

	/**
	 * Clearing _fitImgWidth lets the next applyTransform capture the fit scale again; the matrix
	 * is not reapplied here.
	 */
	public void reset() {
		_currentCropMatrix.reset();
		_fitImgWidth = 0;
		_fitImgHeight = 0;
		_imgWidth = 0;
		_imgHeight = 0;
		_relativeContentRect.set(0, 0, 1, 1);
	}

	/**
	 * Converts image-pixel coordinates into fractions of the image size, e.g. a 400x200 image with
	 * rect (100,50,300,150) gives (0.25,0.25,0.75,0.75).
	 */
	public void setAbsoluteContentRect(RectF absoluteRect) {
		if (_imgWidth == 0 || _imgHeight == 0) {
			throw new IllegalStateException("setAbsoluteContentRect() need a bitmap to be set in order to compute relative coords !");
		}
		_relativeContentRect.set(absoluteRect.left * 1.0f / _imgWidth, absoluteRect.top * 1.0f / _imgHeight, absoluteRect.right * 1.0f / _imgWidth,
				absoluteRect.bottom * 1.0f / _imgHeight);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			applySize(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		}

	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable != null) {
			applySize(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		}
	}

	/**
	 * Example: a 1000x500 view with relative rect (0,0,1,1) gives a 1000x500 dest rect, and a
	 * 400x200 image with CENTER fit is scaled by 2.5 on both axes, so the fitted size is 1000x500.
	 */
	protected void applyTransform(int viewWidth, int viewHeight) {
		if (!_relativeContentRect.isEmpty()) {
			_currentCropMatrix.reset();
			_destRect.left = _relativeContentRect.left * viewWidth;
			_destRect.top = _relativeContentRect.top * viewHeight;
			_destRect.right = _destRect.left + _relativeContentRect.width() * viewWidth;
			_destRect.bottom = _destRect.top + _relativeContentRect.height() * viewHeight;
			_currentCropMatrix.setRectToRect(_originRect, _destRect, _fitMode);
			if (_fitImgWidth <= 0 && _imgWidth > 0 && _imgHeight > 0) {
				_currentCropMatrix.getValues(_matrixRecycle);
				_fitImgScaleX = _matrixRecycle[0];
				_fitImgScaleY = _matrixRecycle[4];
				_fitImgWidth = _imgWidth * _fitImgScaleX;
				_fitImgHeight = _imgHeight * _fitImgScaleY;
			}
		}
		// Runs even when the relative rect is empty, in which case the previous matrix is set
		// again.
		setImageMatrix(_currentCropMatrix);
	}

	public Matrix.ScaleToFit getFitMode() {
		return _fitMode;
	}

	public RectF getRelativeContentRect() {
		return _relativeContentRect;
	}

	public void setMatrixFitMode(Matrix.ScaleToFit fitMode) {
		_fitMode = fitMode;
	}

	/**
	 * Copies the values in; nothing is redrawn until applyTransform runs again.
	 */
	public void setRelativeContentRect(RectF relativeRect) {
		_relativeContentRect.set(relativeRect);
	}

	/**
	 * Any requested scale type is replaced with MATRIX.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(ScaleType.MATRIX);
	}

}
