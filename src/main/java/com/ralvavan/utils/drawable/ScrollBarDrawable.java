/*
 * A Drawable that paints a scroll-bar thumb inside a track of _maxRight by _maxBottom pixels,
 * placed by a scroll fraction, and fades it out when it is left idle. Callers set the track
 * extent, then the thumb length through setSize or setPosition and its place through
 * setCurrentValue or setPosition; these usually call show(), which restores full alpha and posts a
 * 500 ms timer. When the timer fires it starts an AnimationMultiple from 1 to 0, and the listener
 * callbacks write each value into _currentAlpha and invalidate. draw() recomputes and clamps the
 * bounds on every frame, then applies alpha and the color filter for the draw style. init, which
 * the constructor calls, must run first because it creates the handler, the timer runnable and the
 * animation.
 */
package com.ralvavan.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.easing.Easing;
import com.ralvavan.tasks.Debug;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import app.res.DrawableRes;
import view.utils.Pixels;

public class ScrollBarDrawable extends Drawable implements AnimationMultiple.AnimationMultipleListener
    {
        /**
         * Reused rectangle that computePosition fills on each draw; it is created in init.
         */
        private Rect _currentBounds;
        /**
         * Smallest thumb extents; init sets them to the larger of Pixels.toPixels(70) and the
         * drawable's intrinsic size.
         */
        private int _minHeight;
        private int _minWidth;
        /**
         * Thumb size: the length along the scroll axis comes from setSize or setPosition, and the
         * thickness comes from the drawable's intrinsic size.
         */
        private int _height;
        private int _width;
        /**
         * Scroll fraction: 0 puts the thumb at the start of the track and 1 at the end; it is
         * stored without clamping.
         */
        private float _currentValue;
        private int _currentRessourceId;
        private int _horizontalRessourceId = DrawableRes.scroll_bar;
        private int _verticalRessourceId = _horizontalRessourceId;
        private Drawable _currentDrawable = null;
        /**
         * Track extent in pixels; both stay 0 until setMaxRight and setMaxBottom are called, and
         * the position maths depends on them.
         */
        private int _maxRight = 0;
        private int _maxBottom = 0;
        private boolean _isVertical = false;
        private AnimationMultiple _animationAlpha;
        /**
         * Alpha multiplier from 0 to 1, scaled to 0..255 in draw; the fade animation and show/hide
         * write it.
         */
        private float _currentAlpha;
        private Runnable _timerRunnable;
        private Handler _handler;
        private Context _context;
        /**
         * Last value passed to setSize; while it is 0, isSizeReady reports false.
         */
        private int _requestedSize = 0;
        private boolean _isAlwaysVisible;
        /**
         * Only the horizontal bar reads this; when set, it shortens its track by _height to leave
         * the corner free for a vertical bar.
         */
        private boolean _leaveRoomForVerticalBar = false;
        private int _drawStyle = DRAW_STYLE_DEFAULT;

        /**
         * Draw styles read by switchColorFiler: NONE suppresses painting, and WHITE or BLACK tint
         * the drawable.
         */
        public static final int DRAW_STYLE_NONE = 0;
        public static final int DRAW_STYLE_DEFAULT = 1;
        public static final int DRAW_STYLE_WHITE = 2;
        public static final int DRAW_STYLE_BLACK = 3;

        /**
         * Alpha starts at 1, so the bar is visible until the first fade check that init schedules
         * 2000 ms later.
         */
        public ScrollBarDrawable (Context context, boolean isVertical)
            {
                super();
                this._currentRessourceId = _verticalRessourceId;
                this._currentDrawable = null;
                this._currentAlpha = 1; // bar visible apres l'init
                init(context, isVertical);
            }

        /**
         * The thumb centre moves linearly between half the width and the track end minus the
         * reserved corner minus half the width. For example, with _maxRight 1000, _width 200,
         * value 0.5 and no corner, the centre runs from 100 to 900, lands on 500, and gives left
         * 400 and right 600. The thumb sits on the bottom edge.
         */
        private void computeHorizontalPosition (Rect bounds)
            {
                int rightBarSpace = 0;
                if (_leaveRoomForVerticalBar)
                    rightBarSpace = _height;
                int left, right, bottom, top;

                // Adding .5f before the int cast rounds halves up for non-negative values.
                int centerMinPixel = (int) (_width/2f + .5f);
                int centerMaxPixel = (int) ((_maxRight - rightBarSpace - _width/2f) + .5f);

                int centerPixel = centerMinPixel + (int)((centerMaxPixel - centerMinPixel) * _currentValue + .5f);

                left = (int) (centerPixel - (_width/2f) + .5f);
                bottom = _maxBottom;
                top = _maxBottom - _height;
                right = (int) (centerPixel + (_width/2f) + .5f);
                // on ajoute de l'espace si necessaire pour atteindre
                // la taille minimale.
                if (right - left < _minWidth)
                    {
                        // The shortfall is split between both ends with integer division, so an
                        // odd pixel is lost: width 101 against a minimum of 140 gives 19 per side,
                        // for a final width of 139.
                        int spaceMissing =
                            (_minWidth - (right - left)) / 2;

                        right += spaceMissing;
                        left -= spaceMissing;

                    }

                // If the thumb runs past the track end, it is shifted back by the excess; its
                // width is kept.
                if (right > _maxRight)
                    {
                        int correction = right - _maxRight;
                        right -= correction;
                        left -= correction;
                    }

                // A right edge below 0 is shifted so that it lands on 0, again keeping the width.
                if (right < 0)
                    {
                        int correction = -right;
                        right += correction;
                        left += correction;
                    }
                bounds.set(left, top, right, bottom);
            }

        private void computePosition (Rect bounds)
            {
                if (_isVertical)
                    computeVerticalPosition(bounds);
                else
                    computeHorizontalPosition(bounds);
            }

        /**
         * Same scheme on the vertical axis, except that the track end is reduced by _width. For
         * example, with _maxBottom 800, _width 20, _height 200 and value 1, the centre goes from
         * 100 to 680, giving top 580 and bottom 780.
         */
        private void computeVerticalPosition (Rect bounds)
            {
                int left, right, bottom, top;

                int centerMinPixel = (int) (_height/2f + .5f);
                int centerMaxPixel = (int) ((_maxBottom - _width - _height/2f) + .5f);

                int centerPixel = centerMinPixel + (int)((centerMaxPixel - centerMinPixel) * _currentValue + .5f);

                // The vertical thumb hugs the right edge of the track.
                right = _maxRight;
                left  = right - _width;
                top   = (int) (centerPixel - (_height/2f) + .5f);
                bottom= (int) (centerPixel + (_height/2f) + .5f);
                // on ajoute de l'espace si necessaire pour atteindre
                // la taille minimale.
                if (bottom - top < _minHeight)
                    {
                        // The shortfall is split between top and bottom, with the same loss of an
                        // odd pixel as in the horizontal case.
                        int spaceMissing =
                            (_minHeight - (bottom - top)) / 2;

                        bottom += spaceMissing;
                        top -= spaceMissing;

                }

                // The thumb is shifted up by any overshoot past the bottom of the track, keeping
                // its height.
                if (bottom > _maxBottom)
                    {
                        int correction = bottom - _maxBottom;
                        bottom -= correction;
                        top -= correction;
                    }

                if (bottom < 0)
                    {
                        int correction = -bottom;
                        bottom += correction;
                        top += correction;
                    }

                bounds.set(left, top, right, bottom);

            }

        /**
         * Removing the pending runnable first means repeated calls keep pushing the fade back;
         * while the bar is not always visible, a new check is posted 500 ms later. Alpha is reset
         * to 1 and the drawable is redrawn.
         */
        private void show ()
            {
                _handler.removeCallbacks(_timerRunnable);
                if (!_isAlwaysVisible)
                    {
                        _handler.postDelayed(_timerRunnable, 500);
                }
                _currentAlpha = 1;
                invalidateSelf();
            }

        /**
         * Returns false only for DRAW_STYLE_NONE, which makes draw skip painting. WHITE and BLACK
         * tint with SRC_ATOP, so only the drawable's painted pixels change colour; DEFAULT and
         * unknown values clear the filter.
         */
        private boolean switchColorFiler()
            {
                boolean retour = true;
                switch (_drawStyle)
                    {
                    case DRAW_STYLE_NONE:
                        retour = false;
                        break;
                    case DRAW_STYLE_DEFAULT:
                    {
                        // On laisse les couleurs d'origine de la ressource
                        _currentDrawable.setColorFilter(null);
                        break;
                    }
                    case DRAW_STYLE_WHITE:
                    {
                        _currentDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case DRAW_STYLE_BLACK:
                    {
                        _currentDrawable.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    }

                    default:
                        _currentDrawable.setColorFilter(null);
                        break;
                    }
                return retour;
            }

    // *******************************************************************
    // Surcharge Public API
    // *******************************************************************

        @Override
        public void draw (Canvas canvas)
            {
                // The bounds are recomputed on every draw, so changes to the value, size or track
                // show up on the next invalidation.
                if (_currentDrawable != null)
                    {
                        computePosition(_currentBounds);
                        _currentDrawable.setBounds(_currentBounds);
                        // The 0..1 alpha becomes 0..255 by truncation; for example, 0.5 gives 127.
                        _currentDrawable.setAlpha((int)(_currentAlpha * 255));
                        // A fully faded bar is not drawn at all.
                        if (_currentAlpha != 0)
                            {
                                if (switchColorFiler())
                                    _currentDrawable.draw(canvas);
                            }

                }
            }

        @Override
        public int getOpacity ()
            {
                if (_currentDrawable != null)
                    return _currentDrawable.getOpacity();
                // With no drawable the opacity cannot be known.
                return PixelFormat.UNKNOWN;
            }

        /**
         * Returns the thumb length along the scroll axis.
         */
        public int getSize ()
            {
                if (_isVertical)
                    return _height;
                else
                    return _width;
            }

        /**
         * Cancels the pending fade check and drops the alpha to 0 at once, without animating.
         */
        public void hide (){
                _handler.removeCallbacks(_timerRunnable);
                _currentAlpha = 0;
                invalidateSelf();
            }

        /**
         * Creates the handler, loads the drawable and sets the minimum sizes. The thumb starts at
         * its minimum size. It then builds the timer runnable and a linear fade of alpha from 1 to
         * 0, and schedules the first fade check for 2000 ms later.
         */
        public synchronized void init (Context context, boolean isVertical)
            {
                _handler = SafeHandler.getInstance().createHandler();
                _isAlwaysVisible = false;
                _context = context;
                if (isVertical)
                    _currentRessourceId = _verticalRessourceId;
                _isVertical = isVertical;
                _currentDrawable = context.getResources().getDrawable(_currentRessourceId);
                _minWidth = Math.max(Pixels.toPixels(70), _currentDrawable.getIntrinsicWidth());
                _minHeight = Math.max(Pixels.toPixels(70), _currentDrawable.getIntrinsicHeight());
                if (_currentDrawable != null)
                    {
                        _width = _minWidth;
                        _height = _minHeight;
                        _currentBounds = new Rect(0, 0, _width, _height);
                    }
                // The fade starts only when no animation is running and the bar is at full alpha,
                // so a bar that is hidden or already fading is left alone.
                _timerRunnable = new Runnable() {

                    @Override
                    public void run ()
                        {
                        if (!_animationAlpha.isAnimationRunning()
                                && _currentAlpha == 1) {
                            _animationAlpha.startAnimation();
                        }
                        }
                };

                _animationAlpha = new AnimationMultiple(1f, 0f, 350);
                _animationAlpha.setAnimationEasing(Easing.LINEAR);
                // Registers this drawable to receive the fade values through the AnimationMultiple
                // callbacks below.
                _animationAlpha.addAnimationMultipleListener(this);
                _handler.postDelayed(_timerRunnable, 2000);
            }

        /**
         * Size is ready once setSize has received a non-zero value; a null drawable returns false
         * and logs when Debug.LOGENABLED is set.
         */
        public boolean isSizeReady ()
            {
                boolean isReady = false;
                if (_currentDrawable == null)
                    {
                    if (Debug.LOGENABLED) {
                        Log.e("ScrollBars",
                                "check the drawable before checking size !!   its null...");
                    }
                        return false;
                    }
                isReady = _requestedSize != 0;
                return isReady;
            }

        @Override
        public void onAnimationMultipleChanged (Object arg0, float[] arg1)
            {
                // The first array element carries the animated alpha value.
                _currentAlpha = arg1[0];
                invalidateSelf();
            }

        @Override
        public void onAnimationMultipleEnded (Object arg0)
            {
                // Forcing exactly 0 at the end leaves nothing of the thumb on screen.
                _currentAlpha = 0;
                invalidateSelf();

            }

        @Override
        public void onAnimationMultipleStarted (Object arg0)
            {
                // No invalidation is needed here, since the fade starts from a visible bar.
                _currentAlpha = 1;
            }

        @Override
        public void onAnimationMultipleStopped (Object arg0)
            {

            }

        /**
         * The value goes straight to the wrapped drawable, but draw overwrites the alpha from
         * _currentAlpha on each frame.
         */
        @Override
        public void setAlpha (int alpha)
            {
                if (_currentDrawable != null)
                    _currentDrawable.setAlpha(alpha);
            }

        /**
         * Cancels both the timer and any running fade, then shows the bar. With true, show posts
         * no new timer, so the bar stays at full alpha until hide; with false, the 500 ms
         * countdown restarts.
         */
        public void setAlwaysVisible (boolean isVisible)
            {
                _isAlwaysVisible = isVisible;
                _handler.removeCallbacks(_timerRunnable);
                _animationAlpha.stopAnimation();
                show();
            }

        /**
         * draw resets the filter through switchColorFiler for every style except NONE, which skips
         * painting, so a filter set here does not survive to the next frame.
         */
        @Override
        public void setColorFilter (ColorFilter cf)
            {
                if (_currentDrawable != null)
                    _currentDrawable.setColorFilter(cf);
            }

        /**
         * Moves the thumb and makes the bar visible.
         */
        public void setCurrentValue (float value){
            setCurrentValue(value, true);
        }

        /**
         * offset and factor are the visible window's start and end as fractions of the content,
         * e.g. 0.2 and 0.6 on a 1000 px track give a 400 px thumb centered at 400 px. The bar
         * is shown only when part of the content is hidden.
         */
        public void setPosition (float offset, float factor)
            {
                // voir reemplir requested size
                // Le calcul de la taille de la scrollbar en fonction du conteneur du scrollablHost
                if (_isVertical)
                    {
                        // The thumb length is the visible share of the track, (factor - offset)
                        // times the track length.
                        _height = (int) ((factor - offset) * _maxBottom + .5f);
                        _width = _currentDrawable.getIntrinsicWidth();
                    } else {
                        _width = (int) ((factor - offset) * _maxRight + .5f);
                        _height = _currentDrawable.getIntrinsicHeight();
                    }

                // scrollSpan is the share of content that can scroll out of view. For example,
                // offset 0.5 and factor 1 give a span of 0.5 and a value of 1, which puts the
                // thumb at the end. A span of 0, when all the content fits, avoids the division
                // and sets the value to 0.
                float scrollSpan = 1f - (factor - offset);
                _currentValue = scrollSpan > 0 ? offset / scrollSpan : 0f;
                // When everything is visible the bar is not shown, although its size and value are
                // still updated.
                if ((factor >= 1) && (offset <= 0))
                    { // on ne l'affiche que si elle est utile
                        // pas d'affichage sinon      
                    } else {
                        show();
                    }
            }

        /**
         * Stores the requested length and raises it to the minimum. For example, with _maxBottom
         * 800, size 50 and a minimum of 140, the height becomes 140; the bar is shown because it
         * is shorter than the track.
         */
        public void setSize (int size)
            {
                // voir calcul position
                // Le calcul de la taille de la scrollbar en fonction de la taille du conteneur
                _requestedSize = size;
                if (_isVertical)
                    {

                        _height = Math.max(size, _minHeight);
                        _width = _currentDrawable.getIntrinsicWidth();
                        if (_height < _maxBottom)
                            {
                                show();
                            }
                    } else
                    {
                        _width = Math.max(size, _minWidth);
                        _height = _currentDrawable.getIntrinsicHeight();
                        if (_width < _maxRight)
                            {
                                show();
                            }

                    }

            }

        /**
         * Reloads the drawable for the current resource id; sizes and the minimum extents keep
         * their earlier values until setSize or setPosition runs again.
         */
        public void setVertical (boolean isVertical)
            {
                if (isVertical)
                    _currentRessourceId = _verticalRessourceId;
                _currentDrawable =
                    _context.getResources().getDrawable(_currentRessourceId);
                _isVertical = isVertical;

            }

        /**
         * Sets the alpha without invalidating or touching the timer, so the change shows on the
         * next draw.
         */
        public void shownAtStart (boolean isVisible)
            {
                if (isVisible)
                    _currentAlpha = 1;
                else
                    _currentAlpha = 0;
            }

        /**
         * With isVisible false, the position changes without resetting the alpha or postponing the
         * fade.
         */
        public void setCurrentValue (float value, boolean isVisible){
            _currentValue = value;
            if(isVisible){
            	show();
            }
        }

        public int getDrawStyle (){
            return _drawStyle;
        }

        /**
         * Reports the drawable's intrinsic size, not the current thumb size.
         */
        @Override
        public int getIntrinsicHeight (){
            return _currentDrawable.getIntrinsicHeight();
        }

        @Override
        public int getIntrinsicWidth (){
            return _currentDrawable.getIntrinsicWidth();
        }

        public  int getMaxBottom (){
            return _maxBottom;
        }

        public  int getMaxRight (){
            return _maxRight;
        }

        public  int getMinHeight (){
            return _minHeight;
        }

        public  int getMinWidth (){
            return _minWidth;
        }

        public int getRequestedSize (){
            return _requestedSize;
        }

        public  boolean isAlwaysVisible (){
            return _isAlwaysVisible;
        }

        public  boolean isVertical (){
            return _isVertical;
        }

        public  boolean leaveRoomForVerticalBar (){
            return _leaveRoomForVerticalBar;
        }

        public void setDrawStyle (int drawStyle){
            _drawStyle = drawStyle;
        }

        public  void setLeaveRoomForVerticalBar (boolean arg0){
            _leaveRoomForVerticalBar = arg0;
        }

        /**
         * Track setters do not invalidate; the next draw uses the new extent.
         */
        public  void setMaxBottom (int maxBottom){
            _maxBottom = maxBottom;
        }

        public  void setMaxRight (int maxRight){
            _maxRight = maxRight;
        }

        /**
         * Replaces the minimum computed in init; it is applied the next time setSize runs or
         * computePosition pads the thumb.
         */
        public  void setMinHeight (int minHeight){
            _minHeight = minHeight;
        }

        public  void setMinWidth (int minWidth){
            _minWidth = minWidth;
        }

    // inverted color scrollbars
        public  void setStyle (int style){
            // Writes the same field as setDrawStyle.
            _drawStyle = style;
        }
    }
