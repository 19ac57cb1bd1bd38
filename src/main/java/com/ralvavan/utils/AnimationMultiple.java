/*
 * Moves a set of float values from start values toward end values over a duration in milliseconds,
 * shaping progress with an easing curve and reporting each frame to registered listeners. A
 * Handler on the main looper ticks the animation: startAnimation posts a message, and each tick
 * measures wall-clock time since the start, computes values through seekTo and posts itself again
 * about one frame delay later. Pausing keeps the elapsed time so a later start resumes, while
 * stopping resets it. At the end of a pass the animation can play once backwards, restart for a
 * number of repeats, or loop without limit.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvavan.easing.Easing;

import java.util.EventListener;

/**
 * Animates several float values at once, from start values to end values.
 */
public class AnimationMultiple
{
    /**
     * Message codes for the handler. The start code notifies listeners and then runs the same
     * per-frame step as the change code.
     */
    private static final int ANIMATION_STARTED = 1;
    private static final int ANIMATION_CHANGED = 2;

    public enum AnimationState
    {
        RUNNING,
        PAUSED,
        STOPPED
    };

    public static interface AnimationMultipleListener extends EventListener
    {

        void onAnimationMultipleChanged(Object source, float[] values);

        void onAnimationMultipleEnded(Object source);

        void onAnimationMultipleStarted(Object source);

        void onAnimationMultipleStopped(Object source);
    }

    /**
     * Milliseconds between frames, shared by every instance. 25 ms is about 40 frames per second.
     */
    private static long frameDelay = 25;

    private AnimationState _state = AnimationState.STOPPED;

    /** List containing all the animation listener of this animation. */
    private EventListenerList _animationMultipleListeners = new EventListenerList();
    /**
     * Values of the latest frame. The same array is handed to listeners and returned by
     * getCurrentVal, and it is overwritten in place on every frame.
     */
    private float[] _currentValues;

    private long _elapsedTime = 0;
    private Easing _animationEasing;
    private float[] _fromVals;
    private boolean _isAutoReversed;

    /**
     * The fields ending in State are the copies used by the running pass. startAnimation refreshes
     * them from the configured fields only on a fresh start, so changing reverse, auto-reverse or
     * repeat count during a run takes effect on the next start.
     */
    private boolean _isAutoReversedState;

    private boolean _isReversed;
    private boolean _isReversedState;
    private boolean _loop;
    private long _startTime;
    private float[] _toVals;
    /**
     * Duration in milliseconds. Zero or less makes seekTo jump straight to the end values of the
     * current direction.
     */
    private long _totalTime;

    /** The Handler that process the animation. */
    private Handler _handler;

    /** The number of times the animation repeats. */
    private int _repeatCount = 0;

    /** The remaining repeat count of the running animation. */
    private int _repeatCountState = 0;

    public AnimationMultiple()
    {
        // Binding the handler to the main looper makes every frame and listener callback run on
        // the main thread, whichever thread built the object.
        _handler = new AnimationMultipleMessageHandler(Looper.getMainLooper());
        _animationEasing = Easing.QUADRATIC_OUT;
    }

    public AnimationMultiple(float from, float to, int duration)
    {
        _handler = new AnimationMultipleMessageHandler(Looper.getMainLooper());
        _animationEasing = Easing.QUADRATIC_OUT;
        initialize(from, to, duration);
    }

    public AnimationMultiple(float[] fromVals, float[] toVals, float[] currentVals, int duration)
    {
        _handler = new AnimationMultipleMessageHandler(Looper.getMainLooper());
        _animationEasing = Easing.QUADRATIC_OUT;
        initialize(fromVals, toVals, currentVals, duration);
    }

    /**
     * Lays out a two-value animation with index 0 for x and index 1 for y. Existing arrays are
     * reused when they already hold two values, so arrays returned earlier by the getters see the
     * new values.
     */
    private void initialize(float fromX, float toX, float fromY, float toY, int duration)
    {
        if (_currentValues != null && _currentValues.length == 2)
        {
            _currentValues[0] = fromX;
            _currentValues[1] = fromY;

        }
        else
            _currentValues = new float[] { fromX, fromY };

        if (_fromVals != null && _fromVals.length == 2)
        {
            _fromVals[0] = fromX;
            _fromVals[1] = fromY;

        }
        else
            _fromVals = new float[] { fromX, fromY };

        if (_toVals != null && _toVals.length == 2)
        {
            _toVals[0] = toX;
            _toVals[1] = toY;

        }
        else
            _toVals = new float[] { toX, toY };

        _totalTime = duration;
    }

    /**
     * With a zero duration the end value of the current direction is set directly.
     */
    public void seekTo(long elapsed)
    {

        // Stored before the null check, so getSeek reports the requested position even when no
        // values are set yet.
        _elapsedTime = elapsed;

        if (_toVals == null || _fromVals == null)
            return;

        // Every value uses the same elapsed time, and the easing receives time, start value, total
        // change and duration. Going forward from 10 to 30 at 200 of 400 ms, ease gets 200, 10, 20
        // and 400. When reversed, the pass starts at the end value and moves toward the start
        // value.
        for (int i = 0; i < _toVals.length; i++)
        {
            if (!_isReversedState)
            {
                if (_totalTime > 0)
                    _currentValues[i] = _animationEasing.ease(elapsed, _fromVals[i], _toVals[i] - _fromVals[i], _totalTime);
                else
                    _currentValues[i] = _toVals[i];
            }
            else
            {
                if (_totalTime > 0)
                    _currentValues[i] = _animationEasing.ease(elapsed, _toVals[i], _fromVals[i] - _toVals[i], _totalTime);
                else
                    _currentValues[i] = _fromVals[i];
            }
        }

        // Listeners are notified on every seek, including manual seeks while stopped or paused.
        performAnimationMultipleChanged(_currentValues);
    }

    public void pauseAnimation()
    {
        if (_state != AnimationState.RUNNING)
        {
            return;
        }

        // Removing the pending messages halts the tick loop. _elapsedTime keeps the last seeked
        // position, which startAnimation uses to resume.
        _state = AnimationState.PAUSED;

        _handler.removeMessages(ANIMATION_STARTED);
        _handler.removeMessages(ANIMATION_CHANGED);
    }

    public static void setFrameRate(long framerate)
    {
        // Uses integer division: 40 gives 25 ms, rates above 1000 give 0 ms, and a rate of zero
        // throws ArithmeticException.
        frameDelay = 1000 / framerate;
    }

    public void addAnimationMultipleListener(AnimationMultipleListener a)
    {
        _animationMultipleListeners.add(AnimationMultipleListener.class, a);
    }

    /**
     * Return the easing for this animation.
     * @return the easing
     */
    public Easing getAnimationEasing()
    {
        return _animationEasing;
    }

    public float[] getCurrentVal()
    {
        return _currentValues;
    }

    public float getFinalVal(int index)
    {
        return _toVals[index];
    }

    public float[] getFromValues()
    {
        return _fromVals;
    }

    public int getRepeatCount()
    {
        return _repeatCount;
    }

    /**
     * Return the current animation seek.
     * @return the current animation seek
     */
    public long getSeek(){
        return _elapsedTime;
    }

    public float[] getToValues()
    {
        return _toVals;
    }

    public boolean isAnimationPaused()
    {
        return _state == AnimationState.PAUSED;
    }

    public boolean isAnimationRunning()
    {
        return _state == AnimationState.RUNNING;
    }

    public boolean isAnimationStopped()
    {
        return _state == AnimationState.STOPPED;
    }

    public boolean isLooped()
    {
        return _loop;
    }

    public boolean isReversed()
    {
        return _isReversed;
    }

    public void performAnimationMultipleChanged(float[] newVals)
    {
        AnimationMultipleListener[] listeners = _animationMultipleListeners.getListeners(AnimationMultipleListener.class);

        for (AnimationMultipleListener a : listeners)
        {
            a.onAnimationMultipleChanged(this, newVals);
        }
    }

    public void performAnimationMultipleEnded()
    {
        AnimationMultipleListener[] listeners = _animationMultipleListeners.getListeners(AnimationMultipleListener.class);

        for (AnimationMultipleListener a : listeners)
        {
            a.onAnimationMultipleEnded(this);
        }
    }

    public void performAnimationMultipleStarted()
    {
        AnimationMultipleListener[] listeners = _animationMultipleListeners.getListeners(AnimationMultipleListener.class);

        for (AnimationMultipleListener a : listeners)
        {
            a.onAnimationMultipleStarted(this);
        }
    }

    public void performAnimationMultipleStopped()
    {
        AnimationMultipleListener[] listeners = _animationMultipleListeners.getListeners(AnimationMultipleListener.class);

        for (AnimationMultipleListener a : listeners)
        {
            a.onAnimationMultipleStopped(this);
        }
    }

    public void removeAnimationMultipleListener(AnimationMultipleListener a)
    {
        _animationMultipleListeners.remove(AnimationMultipleListener.class, a);
    }

    public void seekToEnd()
    {
        seekTo(_totalTime);
    }

    /**
     * Takes a fraction of the duration, so 0.5 with a 400 ms duration seeks to 200 ms.
     */
    public void seekTo(float timeProgress)
    {
        seekTo((long) (timeProgress * _totalTime));
    }

    public void seekToStart()
    {
        seekTo(0);
    }

    /**
     * Set the {@link Easing} for this animation.
     * @param animationEasing the {@link Easing}
     */
    public void setAnimationEasing(Easing animationEasing)
    {
        _animationEasing = animationEasing;
    }

    public void setAutoReversed(boolean isAutoReversed)
    {
        _isAutoReversed = isAutoReversed;
    }

    public void setLoop(boolean loop)
    {
        _loop = loop;
    }

    public void setRepeatCount(int repeatCount)
    {
        _repeatCount = repeatCount;
    }

    public void setReversed(boolean isReversed)
    {
        _isReversed = isReversed;

        // While running, only the configured direction changes. The running pass keeps its
        // direction until the next fresh start.
        if (!isAnimationRunning())
            _isReversedState = _isReversed;
    }

    public void startAnimation(float currentX, float toX, float currentY, float toY, int duration)
    {
        // The new values are ignored as well, not only the start request.
        if (isAnimationRunning())
        { //If already running don't start a new one.
            return;
        }

        initialize(currentX, toX, currentY, toY, duration);
        startAnimation();
    }

    public void startAnimation(float from, float to, int duration)
    {
        if (isAnimationRunning())
        { //If already running don't start a new one.
            return;
        }

        initialize(from, to, duration);
        startAnimation();
    }

    public void startAnimation(float[] fromVals, float[] toVals, float[] startVals, int duration)
    {
        if (isAnimationRunning())
        { //If already running don't start a new one.
            return;
        }

        initialize(fromVals, toVals, startVals, duration);
        startAnimation();
    }

    public void startAnimation()
    {
        // Without values there is nothing to animate, so the call does nothing.
        if (_fromVals == null || _toVals == null || _currentValues == null)
            return;

        // Elapsed time is only reset on a fresh start, so resuming from pause continues from the
        // paused position.

        if (!isAnimationRunning())
        {
            // Backdating the start by the elapsed time lets a resumed animation continue. If it
            // was paused at 150 ms, the next tick measures 150 ms plus the time since resuming.
            _startTime = System.currentTimeMillis() - _elapsedTime;

            if (isAnimationPaused())
            {
                _state = AnimationState.RUNNING;

                _handler.sendEmptyMessage(ANIMATION_CHANGED);
            }
            else
            {
                // A fresh start copies the configured repeat count and direction flags into the
                // run state and reports the start through ANIMATION_STARTED. The _startTime set
                // above is overwritten here.
                _repeatCountState = _repeatCount;
                _isReversedState = _isReversed;
                _isAutoReversedState = _isAutoReversed;
                _elapsedTime = 0;

                _state = AnimationState.RUNNING;

                _startTime = System.currentTimeMillis();

                _handler.sendEmptyMessage(ANIMATION_STARTED);
            }
        }
    }

    public void stopAnimation()
    {
        // Resets the position and notifies listeners even if the animation was not running.
        _elapsedTime = 0;
        _state = AnimationState.STOPPED;

        _handler.removeMessages(ANIMATION_STARTED);
        _handler.removeMessages(ANIMATION_CHANGED);

        performAnimationMultipleStopped();
    }

    private void initialize(float from, float to, int duration)
    {
        if (_currentValues != null && _currentValues.length == 1)
        {
            _currentValues[0] = from;
        }
        else
            _currentValues = new float[] { from };

        if (_fromVals != null && _fromVals.length == 1)
        {
            _fromVals[0] = from;
        }
        else
            _fromVals = new float[] { from };

        if (_toVals != null && _toVals.length == 1)
        {
            _toVals[0] = to;
        }
        else
            _toVals = new float[] { to };

        _totalTime = duration;
    }

    private void initialize(float[] fromX, float[] toX, float[] currentValues, int duration)
    {
        if (fromX == null || toX == null || currentValues == null)
            throw new RuntimeException("startAnimation() called with bad parameters. At least one parameter is null.");

        if (fromX.length != toX.length || fromX.length != currentValues.length)
            throw new RuntimeException("startAnimation() called with bad parameters. Float tab have different sizes.");

        // The caller's from and to arrays are kept by reference. The current values are copied
        // into an array owned by this object, which is reallocated only when the length changes.
        if (_currentValues == null || _currentValues.length != currentValues.length)
        {
            _currentValues = new float[currentValues.length];
        }
        _fromVals = fromX;
        _toVals = toX;

        System.arraycopy(currentValues, 0, _currentValues, 0, currentValues.length);

        _totalTime = duration;
    }

    private class AnimationMultipleMessageHandler extends Handler
    {
        public AnimationMultipleMessageHandler()
        {
            super();
        }

        public AnimationMultipleMessageHandler(Callback callback)
        {
            super(callback);
        }

        public AnimationMultipleMessageHandler(Looper looper)
        {
            super(looper);
        }

        public AnimationMultipleMessageHandler(Looper looper, Callback callback)
        {
            super(looper, callback);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // There is no break: after the start notification, control falls into the frame
                // step so the first values are computed in the same tick.
                case ANIMATION_STARTED:
                    performAnimationMultipleStarted();
                case ANIMATION_CHANGED:
                    if (isAnimationRunning())
                    {
                        long current = System.currentTimeMillis();

                        // Elapsed time counts from _startTime, not from the previous frame, so
                        // late ticks skip ahead instead of slowing the animation.
                        long elapsed = System.currentTimeMillis() - _startTime;

                        if (elapsed <= _totalTime)
                        {
                            seekTo(elapsed);

                            // A listener called from seekTo may pause or stop the animation, so
                            // the state is checked again before scheduling. The delay subtracts
                            // the time this tick took: with 25 ms frames and 6 ms of work, the
                            // next tick comes in 19 ms.
                            if (isAnimationRunning())
                                _handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay - (System.currentTimeMillis() - current)));
                        }
                        else
                        {
                            // A tick past the duration snaps to exactly the end values before
                            // deciding what happens next.
                            seekTo(_totalTime);

                            // Auto-reverse plays the pass once more in the opposite direction,
                            // restarting the clock from this tick. The flag is cleared so this
                            // happens only once per start.
                            if (_isAutoReversedState)
                            {
                                _startTime = current;

                                _isReversedState = !_isReversedState;
                                _isAutoReversedState = false;

                                _handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay - (System.currentTimeMillis() - current)));
                            }
                            else
                            {
                                // The state is set to STOPPED first so that startAnimation below
                                // takes the fresh-start path.
                                _state = AnimationState.STOPPED;

                                if (_loop || _repeatCountState > 0)
                                {
                                    // The fresh start resets _repeatCountState to the configured
                                    // count, so the decremented value is saved and written back
                                    // afterwards. With a repeat count of 2 the pass runs three
                                    // times, and each repeat sends a new start notification and
                                    // auto-reverses again if configured. With looping on, the
                                    // count just keeps falling.
                                    int remaining = _repeatCountState - 1;

                                    startAnimation();
                                    _repeatCountState = remaining;
                                }
                                else
                                {
                                    // Ended is reported only when no reverse, loop or repeat
                                    // remains. stopAnimation reports stopped instead.
                                    performAnimationMultipleEnded();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Base for listeners that only handle value changes; the other three callbacks do nothing.
     */
    public static abstract class OnAnimationMultipleChangedListener implements AnimationMultipleListener
    {

        @Override
        public abstract void onAnimationMultipleChanged(Object source, float[] values);

        @Override
        public void onAnimationMultipleEnded(Object source)
        {

        }

        @Override
        public void onAnimationMultipleStarted(Object source)
        {

        }

        @Override
        public void onAnimationMultipleStopped(Object source)
        {

        }
    }
}
