/*
 * Animates a slow pan and zoom over an image by moving the relative content rectangle inherited
 * from CropImageView from a start frame to an end frame over a set duration. The start frame comes
 * from setRelativeContentRect or setStartFrame; the end frame is either given directly or derived
 * randomly from the start frame and an amplitude. startAnimation records a start time, and anim
 * then reschedules itself on the handler about every 30 ms, easing each edge and calling
 * applyTransform until the duration has elapsed. A hardware layer is swapped for a software one
 * while running and restored once the state becomes AFTER. Deferred initialization and auto start
 * wait for onSizeChanged when the view has no size yet.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.SafeHandler;

public class KenBurnsImageView extends CropImageView
{

    /**
     * State moves from BEFORE to RUNNING on start and to AFTER on completion or any stop; reinit
     * and reset return it to BEFORE.
     */
    private static final int ANIM_STATE_AFTER = 2;
    private static final int ANIM_STATE_BEFORE = 0;
    private static final int ANIM_STATE_RUNNING = 1;

    /**
     * Set by setFitMode and read only by initWithAmplitude to choose how the random end frame is
     * derived; separate from the inherited _fitMode.
     */
    public static final int FIT_MODE_FILL = 1100;
    public static final int FIT_MODE_FIT = 1101;

    protected float _amplitude;
    /**
     * Start and end frames use the same relative coordinates as _relativeContentRect, which is
     * interpolated between them.
     */
    protected RectF _startFrame = new RectF();
    protected RectF _endFrame = new RectF();
    /**
     * Scratch rectangle that interpolatePosition overwrites on every tick, so no rectangle is
     * allocated per frame.
     */
    protected RectF _tmpRect = new RectF();
    protected Easing _curve;
    /**
     * Seconds that startDelayedAnimation waits before starting.
     */
    protected float _delay;
    /**
     * Length of the animation in seconds; compared with elapsed milliseconds after multiplying by
     * 1000.
     */
    protected float _duration;
    protected int _kenFitMode = FIT_MODE_FILL;

    private int _animationState = ANIM_STATE_BEFORE;
    /**
     * Wall-clock milliseconds when the current run began, and 0 when not running.
     */
    private long _animationStartTime = 0;
    private boolean _autoStart = false;

    /**
     * Milliseconds the last onDraw took, subtracted from the 30 ms tick interval.
     */
    private long _drawDelay = 0;

    /**
     * Each tick shows the current rectangle, then lets anim compute the next one and reschedule.
     */
    Runnable _applyTransformRunable = new Runnable() {
        @Override
        public void run() {
            applyTransform();
            anim();
        }
    };

    /**
     * Posted by startDelayedAnimation after the configured delay.
     */
    Runnable _animRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };

    /**
     * Holds a deferred initWithAmplitude call made while the view had no size; run once and
     * cleared by onSizeChanged.
     */
    private Runnable _initRunnable = null;
    private Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Defaults to a quadratic ease in and out, no delay and ten seconds, with the inherited fit
     * mode set to FILL.
     */
    public KenBurnsImageView(Context context) {
        super(context);
        _fitMode = Matrix.ScaleToFit.FILL;
        _curve = Easing.QUADRATIC_IN_OUT;
        _delay = 0.0f;
        _duration = 10.0f;
    }

    private void anim() {
        // Ticks arriving in any other state do nothing beyond the transform the runnable already
        // applied.
        if (_animationState == ANIM_STATE_RUNNING) {
            long difference = System.currentTimeMillis() - _animationStartTime;
            // Elapsed time is eased against the total in milliseconds; with a 10 s duration, 2500
            // ms elapsed is a quarter of the way along the time axis.
            _relativeContentRect.set(interpolatePosition(difference));
            //After done ?
            if (animShouldEnd(difference)) {
                // The final interpolated rectangle is applied in state AFTER, which also lets
                // applyTransform restore a hardware layer.
                _animationState = ANIM_STATE_AFTER;
                _animationStartTime = 0;
                applyTransform();
            }
            else {
                // Removing before posting keeps at most one tick pending.
                _handler.removeCallbacks(_applyTransformRunable);
                //Remove last observed draw delay from the 30ms frame interval
                _handler.postDelayed(_applyTransformRunable, Math.max(30 - _drawDelay, 0));
            }
        }
    }

    private boolean animShouldEnd(float difference) {
        // With a 10 s duration the animation ends once 10000 ms have elapsed.
        return difference >= _duration * 1000;
    }

    /**
     * Each edge is eased on its own from its start value by the change to its end value; with a
     * linear curve, a left edge going from 0 to 0.2 is 0.1 halfway through.
     */
    private RectF interpolatePosition(float current) {
        _tmpRect.left = _curve.ease(current, _startFrame.left, _endFrame.left - _startFrame.left, _duration * 1000);
        _tmpRect.top = _curve.ease(current, _startFrame.top, _endFrame.top - _startFrame.top, _duration * 1000);
        _tmpRect.right = _curve.ease(current, _startFrame.right, _endFrame.right - _startFrame.right, _duration * 1000);
        _tmpRect.bottom = _curve.ease(current, _startFrame.bottom, _endFrame.bottom - _startFrame.bottom, _duration * 1000);
        return _tmpRect;
    }

    @Override
    protected void applyTransform() {
        // Both swaps are one-way per state, so repeated ticks while running do not change the
        // layer type again.
        if (_animationState == ANIM_STATE_RUNNING && getLayerType() == LAYER_TYPE_HARDWARE)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (_animationState == ANIM_STATE_AFTER && getLayerType() == LAYER_TYPE_SOFTWARE)
            setLayerType(LAYER_TYPE_HARDWARE, null);
        super.applyTransform();
    }

    /**
     * Init the Ken Burns with a random configuration from the start frame. The end frame is randomly done.
     * This will automatically set the CropImageView values
     *
     * @param amplitude How much the KB is flashy
     */
    public void initWithAmplitude(final float amplitude) {
        if (getWidth() > 0 && getHeight() > 0) {
            initWithAmplitude(_startFrame, amplitude);
        }
        else {
            // A later call replaces any earlier pending one; when it runs, it does nothing unless
            // view and image sizes are both nonzero by then.
            _initRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && getHeight() > 0 && _imgWidth != 0 && _imgHeight != 0) {
                        initWithAmplitude(_startFrame, amplitude);
                    }
                }
            };
        }
    }

    /**
     * Start and end frame are given in image pixels and stored relative (0 to 1) to the image size.
     *
     * @param startFrame start frame in image pixels
     * @param endFrame end frame in image pixels
     */
    public void initWithStartEndFrames(RectF startFrame, RectF endFrame) {
        // Pixels become fractions of the image size; on an 800 px wide image, left 200 becomes
        // 0.25. Without an image size this throws.
        if (_imgWidth != 0 && _imgHeight != 0) {
            _startFrame.left = startFrame.left * (1.0f / _imgWidth);
            _startFrame.top = startFrame.top * (1.0f / _imgHeight);
            _startFrame.right = startFrame.right * (1.0f / _imgWidth);
            _startFrame.bottom = startFrame.bottom * (1.0f / _imgHeight);

            _endFrame.left = endFrame.left * (1.0f / _imgWidth);
            _endFrame.top = endFrame.top * (1.0f / _imgHeight);
            _endFrame.right = endFrame.right * (1.0f / _imgWidth);
            _endFrame.bottom = endFrame.bottom * (1.0f / _imgHeight);

            _relativeContentRect.set(_startFrame);
            applyTransform();
        }
        else
            throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");
    }

    public void initWithStartEndRelativeFrames(RectF startFrame, RectF endFrame, boolean isRelative) {
        if (_imgWidth != 0 && _imgHeight != 0) {
            // Amplitude is cleared because the end frame here is not derived from it; both frames
            // are copied as given.
            _amplitude = 0.0f;
            _startFrame.set(startFrame);
            _relativeContentRect.set(_startFrame);
            _endFrame.set(endFrame);
            applyTransform();
        }
        else
            throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");
    }

    private void initWithAmplitude(RectF frame, float amplitude) {
        // An unset or empty start frame throws before anything is changed.
        if (frame == null || frame.isEmpty())
            throw new IllegalStateException(" Must setRelativeScaleFrame !");

        if (_imgWidth != 0 && _imgHeight != 0) {
            _relativeContentRect.set(frame);
            // Negative amplitudes are clamped to 0.
            amplitude = amplitude <= 0.0f ? 0.0f : amplitude;
            _amplitude = amplitude;

            // Image aspect ratio, width over height; 1600 by 900 gives about 1.78.
            float ratio = _imgWidth / (_imgHeight * 1.0f);
            // With no view height this returns after the content rectangle and amplitude are set
            // but before the end frame is derived.
            if (getHeight() == 0)
                return;
            float viewRatio = (float) getWidth() / getHeight();
            // By default the end frame grows by 1 + amplitude and shifts randomly by up to the
            // amplitude times the frame size; width 1 with amplitude 0.2 gives end width 1.2 and a
            // left offset between -0.2 and 0.2.
            if (_kenFitMode == FIT_MODE_FILL) {
                //Fill
                float finalImgDrawWidth = ratio >= viewRatio ? getHeight() * ratio : getWidth();

                float endWidth = frame.width() * (1 + amplitude);
                float endHeight = frame.height() * (1 + amplitude);
                float endLeft = (float) (frame.left + frame.width() * amplitude * (Math.random() * 2 - 1));
                float endTop = (float) (frame.top + frame.height() * amplitude * (Math.random() * 2 - 1));
                // About 80 percent of the time, and only when the view width reduced by the
                // amplitude still reaches the drawn width, the end frame shrinks instead.
                if (Math.random() > 0.2 && getWidth() * (1.0f - amplitude) >= finalImgDrawWidth) {
                    endWidth = frame.width() * (1.0f - amplitude);
                    endHeight = frame.height() * (1.0f - amplitude);
                    endLeft = (float) Math.max(frame.width() - endWidth, frame.left + frame.width() * amplitude * Math.random());
                    endLeft = Math.min(0.0f, endLeft);
                    endTop = (float) Math.max(frame.height() - endHeight, frame.top + frame.height() * amplitude * Math.random());
                    endTop = Math.min(0.0f, endTop);
                }
                else {
                    // Left and top are capped at 0 in both cases.
                    endLeft = Math.min(0.0f, endLeft);
                    endTop = Math.min(0.0f, endTop);
                }
                _endFrame.left = endLeft;
                _endFrame.top = endTop;
                // Right and bottom are built from left and top so the end frame keeps the scaled
                // size.
                _endFrame.right = _endFrame.left + endWidth;
                _endFrame.bottom = _endFrame.top + endHeight;

            }
            else {
                //Fit
                _endFrame.left = (float) Math.max(0.0, frame.left + frame.width() * amplitude / 2.0);
                _endFrame.top = (float) Math.max(0.0, frame.top + frame.height() * amplitude / 2.0);
                _endFrame.right = _endFrame.left + frame.width() * (1.0f - amplitude);
                _endFrame.bottom = _endFrame.top + frame.height() * (1.0f - amplitude);

                // Width in view pixels of the whole image scaled to fit inside the view.
                float finalImgDrawWidth = ratio >= viewRatio ? getWidth() : getHeight() * ratio;

                // About 80 percent of the time, when the view width enlarged by the amplitude
                // still fits within the drawn width, the end frame instead grows centered on the
                // start; 0 to 1 with 0.2 gives -0.1 to 1.1.
                if (Math.random() > 0.2 && getWidth() * (1.0f + amplitude) <= finalImgDrawWidth) {
                    _endFrame.left = frame.left - frame.width() * amplitude / 2;
                    _endFrame.top = frame.top - frame.height() * amplitude / 2;
                    _endFrame.right = _endFrame.left + frame.width() * (1.0f + amplitude);
                    _endFrame.bottom = _endFrame.top + frame.height() * (1.0f + amplitude);

                }
            }

            // The start frame is what is shown; the end frame is used only once the animation
            // starts.
            applyTransform();
        }
        else
            throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Timing the draw lets anim shorten the delay before the next tick.
        long startTime = System.currentTimeMillis();
        super.onDraw(canvas);
        _drawDelay = System.currentTimeMillis() - startTime;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The deferred initialization is cleared after one attempt whether or not its own size
        // checks passed.
        if (_initRunnable != null)
        {
            _initRunnable.run();
            _initRunnable = null;
        }
        super.onSizeChanged(w, h, oldw, oldh);

        // Auto start fires once, since the flag is cleared after scheduling; if frames are not
        // ready the flag stays for a later size change.
        if (isKenBurnsReady() && _autoStart) {
            startDelayedAnimation();
            _autoStart = false;
        }
    }

    /**
     * Stops any run, returns to the start frame when both frames are usable, and sets state BEFORE
     * so a new start is possible.
     */
    public void reinit() {
        if (isAnimationRunning())
            stopAnimation();

        if (_relativeContentRect != null && isKenBurnsReady())
            _relativeContentRect.set(_startFrame);

        _animationState = ANIM_STATE_BEFORE;
        _animationStartTime = 0;
        applyTransform();
    }

    @Override
    public void reset() {
        if (isAnimationRunning())
            stopAnimation();
        _animationState = ANIM_STATE_BEFORE;
        _animationStartTime = 0;
        _amplitude = 0.0f;
        // The start frame is restored after super.reset and applied last, so a usable start frame
        // is what ends up shown.
        super.reset();

        if (_relativeContentRect != null && isKenBurnsReady())
            _relativeContentRect.set(_startFrame);

        applyTransform();
    }

    public void setCurve(String curve) throws IllegalArgumentException {
        // A null name leaves the curve unchanged; any name other than the four listed throws.
        if (curve != null) {
            if (curve.contentEquals("easeInOut"))
                _curve = Easing.QUADRATIC_IN_OUT;
            else if (curve.contentEquals("easeIn"))
                _curve = Easing.QUADRATIC_IN;
            else if (curve.contentEquals("easeOut"))
                _curve = Easing.QUADRATIC_OUT;
            else if (curve.contentEquals("linear"))
                _curve = Easing.LINEAR_IN_OUT;
            else
                throw new IllegalArgumentException("KenBurnsImageView setCurve(String) can get only 4 values : \n easeInOut , easeIn , easeOut , linear");
        }
    }

    @Override
    public void setRelativeContentRect(RectF relativeContentRect) {
        super.setRelativeContentRect(relativeContentRect);
        // Setting the content rectangle also makes it the start frame, which
        // initWithAmplitude(float) then derives the end frame from.
        _startFrame.set(relativeContentRect);
    }

    /**
     * Start the Ken Burns Effect now .
     *
     */
    public void startAnimation() {
        //Already running
        if (_animationState == ANIM_STATE_RUNNING)
            return;
        // Unlike startDelayedAnimation, a not-ready view logs and returns instead of throwing.
        if(!isKenBurnsReady()) {
            Log.e("KenBurnsImageView", " startAnimation() you have to call initwithAmplitude  OR setEndfram/startFrame");
            return;
        }

        // The start time is set first so the first tick computes close to 0 elapsed.
        _animationStartTime = System.currentTimeMillis();
        _animationState = ANIM_STATE_RUNNING;
        // The first tick runs synchronously, placing the rectangle at the start of the curve and
        // scheduling the next.
        anim();
    }

    public void startDelayedAnimation() {
        if(!isKenBurnsReady())
            throw new IllegalStateException(" you have to call initwithAmplitude  OR setEndfram/startFrame");
        // Delay seconds become milliseconds, so 1.5 becomes 1500; repeated calls queue extra
        // starts, which startAnimation ignores while running.
        _handler.postDelayed(_animRunnable, (long) (_delay  * 1000.0f));
    }

    /**
     * Stop the Ken Burns and go back to the start frame.
     */
    public void stopAnimation() {
        // Removing both runnables cancels the pending tick and any queued delayed start.
        _handler.removeCallbacks(_applyTransformRunable);
        _handler.removeCallbacks(_animRunnable);
        _animationState = ANIM_STATE_AFTER;
        if (_relativeContentRect != null)
            _relativeContentRect.set(_startFrame);
        applyTransform();
    }

    /**
     * Stop the Ken Burns on the scale fill image keeping the current position and scale.
     */
    public void stopAnimationWithCurrent() {
        // The rectangle stays at its last interpolated position.
        _handler.removeCallbacks(_applyTransformRunable);
        _handler.removeCallbacks(_animRunnable);
        _animationState = ANIM_STATE_AFTER;
        applyTransform();
    }

    /**
     * Stop the Ken Burns and jump to the end frame.
     */
    public void stopAnimationWithFill() {
        // Also cancels a queued delayed start, like the other stop methods.
        _handler.removeCallbacks(_applyTransformRunable);
        _handler.removeCallbacks(_animRunnable);
        _animationState = ANIM_STATE_AFTER;
        if (_relativeContentRect != null)
            _relativeContentRect.set(_endFrame);
        applyTransform();
    }

    public void setCurve(Easing curve) {
        this._curve = curve;
    }

    private boolean isRectEmptyWithRalvavanDefinition(RectF rect) {
        // A rectangle counts as empty when its width or height is zero or negative; left 0.5 with
        // right 0.5 is empty.
        return rect.right - rect.left <= 0 || rect.bottom - rect.top <= 0;
    }

    public RectF getCurrentFrame() {
        // Returns the live rectangle rather than a copy, so changes by the caller alter what the
        // view shows.
        return _relativeContentRect;
    }

    public void setCurrentFrame(RectF currentFrame) {
        _relativeContentRect.set(currentFrame);
    }

    public Easing getCurve() {
        return _curve;
    }

    public float getAmplitude() {
        return _amplitude;
    }

    public int getAnimationState() {
        return _animationState;
    }

    public float getDelay() {
        return _delay;
    }

    public float getDuration() {
        return _duration;
    }

    public RectF getEndFrame() {
        return _endFrame;
    }

    public RectF getStartFrame() {
        return _startFrame;
    }

    public RectF getTmpRect() {
        return _tmpRect;
    }

    public boolean isAnimationRunning() {
        return _animationState == ANIM_STATE_RUNNING;
    }

    public boolean isAutoStart() {
        return _autoStart;
    }

    public boolean isKenBurnsReady() {
        // Ready means both frames have positive width and height.
        return _startFrame != null && !isRectEmptyWithRalvavanDefinition(_startFrame) &&
                _endFrame != null && !isRectEmptyWithRalvavanDefinition(_endFrame);
    }

    public void setAnimationState(int animationState) {
        // Changes state directly without touching the handler or the layer type.
        _animationState = animationState;
    }

    public void setAutoStart(boolean autoStart) {
        _autoStart = autoStart;
    }

    public void setDelay(float delay) {
        _delay = delay;
    }

    public void setDuration(float duration) {
        _duration = duration;
    }

    public void setEndFrame(RectF endFrame) {
        _endFrame.set(endFrame) ;
    }

    public void setFitMode(int fitMode) {
        this._kenFitMode = fitMode;
    }

    public void setStartFrame(RectF startFrame) {
        _startFrame.set(startFrame);
    }

    public void setTmpRect(RectF tmpRect) {
        // interpolatePosition writes into whatever rectangle is set here.
        _tmpRect = tmpRect;
    }

}
