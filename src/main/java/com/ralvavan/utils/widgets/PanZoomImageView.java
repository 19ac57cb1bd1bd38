package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Scroller;

/**
 * Image view that fits its image like {@link CropImageView}, then lets the user zoom it (from the
 * fitted size, scale 1, up to {@link #getMaxScale()}) and pan it inside the view bounds. A zoomed
 * image never uncovers the view on a side where it is larger than the view; a side smaller than the
 * view stays centred. Written from its callers (the reader's image layout elements, TileView).
 */
public class PanZoomImageView extends CropImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Called when the user double taps the image.
     */
    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    /** Zoom relative to the fitted image: 1 shows the image fitted in the view. */
    protected float _scale = 1f;
    protected float _maxScale = 2f;
    /** Image pixels to view pixels: the fit matrix, then the zoom, then the pan. */
    protected Matrix _finalMatrix = new Matrix();
    protected float _panX;
    protected float _panY;

    private final RectF imageRect = new RectF();
    private final RectF shownRect = new RectF();
    private final Scroller scroller;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final Paint scrollBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDoubleTapListener doubleTapListener;

    public PanZoomImageView(Context context) {
        super(context);
        scroller = new Scroller(context);
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopAnimationFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                move(applyLimitX(-distanceX), applyLimitY(-distanceY));
                applyTransform();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startAnimationFling(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                    return true;
                }
                return false;
            }
        });
        scrollBarPaint.setColor(0x99FFFFFF);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public float getMaxScale() {
        return _maxScale;
    }

    public void setMaxScale(float maxScale) {
        _maxScale = maxScale;
    }

    /**
     * Multiplies the zoom by the given factor around a focus point in view pixels, within 1 and
     * the max scale, and shows the result.
     */
    public void setScaleFactor(float factor, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(_scale * factor, Math.max(1f, getMaxScale())));
        float applied = newScale / _scale;
        _scale = newScale;
        // The point under the focus stays under it.
        _panX = applied * _panX + (1 - applied) * focusX;
        _panY = applied * _panY + (1 - applied) * focusY;
        applyTransform();
    }

    /** Part of a horizontal move (view pixels, positive to the right) that the bounds allow. */
    public float applyLimitX(float moveX) {
        RectF shown = shownRect();
        if (shown.width() <= getWidth()) {
            return 0f;
        }
        return Math.max(getWidth() - shown.right, Math.min(moveX, -shown.left));
    }

    /** Part of a vertical move (view pixels, positive downwards) that the bounds allow. */
    public float applyLimitY(float moveY) {
        RectF shown = shownRect();
        if (shown.height() <= getHeight()) {
            return 0f;
        }
        return Math.max(getHeight() - shown.bottom, Math.min(moveY, -shown.top));
    }

    public void move(float moveX, float moveY) {
        _panX += moveX;
        _panY += moveY;
    }

    public void startAnimationFling(float velocityX, float velocityY) {
        RectF shown = shownRect();
        int minX = (int) _panX, maxX = (int) _panX, minY = (int) _panY, maxY = (int) _panY;
        if (shown.width() > getWidth()) {
            minX = (int) (_panX + getWidth() - shown.right);
            maxX = (int) (_panX - shown.left);
        }
        if (shown.height() > getHeight()) {
            minY = (int) (_panY + getHeight() - shown.bottom);
            maxY = (int) (_panY - shown.top);
        }
        scroller.fling((int) _panX, (int) _panY, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
        postInvalidateOnAnimation();
    }

    public void stopAnimationFling() {
        scroller.forceFinished(true);
    }

    /** Back to the fitted, centred image. */
    public void resetPanZoom() {
        stopAnimationFling();
        _scale = 1f;
        _panX = 0f;
        _panY = 0f;
        applyTransform();
    }

    /** The part of the image shown, in image pixels. */
    public RectF getVisibleRect() {
        Matrix inverse = new Matrix();
        RectF visible = new RectF(0, 0, getWidth(), getHeight());
        if (_finalMatrix.invert(inverse)) {
            inverse.mapRect(visible);
        }
        return visible;
    }

    @Override
    protected void applyTransform(int viewWidth, int viewHeight) {
        super.applyTransform(viewWidth, viewHeight);
        if (_finalMatrix == null) {
            // Called from the superclass constructor, before this class is set up.
            return;
        }
        // A side smaller than the view is centred, a larger one covers the view on that side.
        RectF shown = shownRect();
        if (shown.width() <= viewWidth) {
            _panX += (viewWidth - shown.width()) / 2f - shown.left;
        } else {
            _panX += Math.max(viewWidth - shown.right, Math.min(0f, -shown.left));
        }
        if (shown.height() <= viewHeight) {
            _panY += (viewHeight - shown.height()) / 2f - shown.top;
        } else {
            _panY += Math.max(viewHeight - shown.bottom, Math.min(0f, -shown.top));
        }
        _finalMatrix.set(_currentCropMatrix);
        _finalMatrix.postScale(_scale, _scale);
        _finalMatrix.postTranslate(_panX, _panY);
        setImageMatrix(_finalMatrix);
        invalidate();
    }

    /** Where the whole image falls in the view with the current zoom and pan. */
    private RectF shownRect() {
        Matrix matrix = new Matrix(_currentCropMatrix);
        matrix.postScale(_scale, _scale);
        matrix.postTranslate(_panX, _panY);
        imageRect.set(0, 0, _imgWidth, _imgHeight);
        matrix.mapRect(shownRect, imageRect);
        return shownRect;
    }

    /** Thin bars along the bottom and right edges that show which part of a zoomed image is seen. */
    protected void drawScrollBars(Canvas canvas) {
        RectF shown = shownRect();
        float thickness = 4 * getResources().getDisplayMetrics().density;
        if (shown.width() > getWidth()) {
            float start = -shown.left / shown.width() * getWidth();
            float length = getWidth() * getWidth() / shown.width();
            canvas.drawRect(start, getHeight() - thickness, start + length, getHeight(), scrollBarPaint);
        }
        if (shown.height() > getHeight()) {
            float start = -shown.top / shown.height() * getHeight();
            float length = getHeight() * getHeight() / shown.height();
            canvas.drawRect(getWidth() - thickness, start, getWidth(), start + length, scrollBarPaint);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            _panX = scroller.getCurrX();
            _panY = scroller.getCurrY();
            applyTransform();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onUp();
        }
        return true;
    }

    /**
     * Called when the finger leaves the view.
     *
     * @return whether the subclass handled it
     */
    protected boolean onUp() {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return getMaxScale() > 1f;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
