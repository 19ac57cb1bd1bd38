/*
 * Extends AnimationDrawable to track its own current frame index, lets callers step forward or
 * back by hand, and reports each frame selection and the end of a one-shot run to a listener.
 * run() advances _currentFrame before calling super.run(), and selectDrawable uses the
 * _isLoopAnimationRunning flag to swap in that index for the one the superclass passes.
 */
package com.ralvavan.utils.drawable;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;

public class AnimatedImageDrawable extends AnimationDrawable {

    public interface AnimatedDrawableListener {
        public void onAnimationFinished();

        public void onDrawableSelected(int frame);
    }

    private boolean _isLoopAnimationRunning = false;
    private int _currentFrame = -1;
    private AnimatedDrawableListener _animationListener;

    public AnimatedImageDrawable() {
        super();
    }

    public boolean previousNextFrame() {
        // Wraps to the last frame when _currentFrame is 0 or -1. With 4 frames and current 0 this
        // gives 3, which a one-shot drawable refuses because 3 is not below 0.
        int previousFrame = (_currentFrame - 1 < 0 ? getNumberOfFrames() : _currentFrame) - 1;
        if (previousFrame < _currentFrame || !isOneShot()) {
            selectDrawable(previousFrame);
            return true;
        }

        return false;
    }

    @Override
    public void run() {
        _isLoopAnimationRunning = true;

        int frames = getNumberOfFrames();
        if (frames > 0) {
            // The index starts at -1, so the first run shows frame 0.
            _currentFrame = (_currentFrame + 1) % frames;

            // In one-shot mode a wrap back to 0 means the run has ended.
            if (_currentFrame == 0 && isOneShot()) {
                if (_animationListener != null) {
                    _animationListener.onAnimationFinished();
                }

                // stay at the last frame
                _currentFrame = frames - 1;
                _isLoopAnimationRunning = false;
            } else {
                super.run();
                // The superclass schedules nothing after the last frame of a one-shot run.
                if (_currentFrame == frames - 1 && isOneShot() && _animationListener != null) {
                    _animationListener.onAnimationFinished();
                }
            }
        }
    }

    @Override
    public boolean selectDrawable(int idx) {

        if (!_isLoopAnimationRunning) {
            _currentFrame = idx;
        } else {
            // During a run, the index from run() replaces the superclass argument, and clearing
            // the flag makes later manual calls use their own index.
            idx = _currentFrame;
            _isLoopAnimationRunning = false;
        }

        boolean currentDrawable = super.selectDrawable(idx);
        if (_animationListener != null) {
            _animationListener.onDrawableSelected(idx);
        }
        return currentDrawable;
    }

    public boolean selectNextFrame() {
        int nextFrame = (_currentFrame + 1) % (getNumberOfFrames());

        // A one-shot drawable will not wrap from the last frame to the first.
        if (nextFrame == 0 && isOneShot()) {
            return false;
        } else {
            selectDrawable(nextFrame);
            return true;
        }
    }

    @SuppressLint("NewApi")
    public void setFadeDuration(int durationMillis) {

        setEnterFadeDuration(durationMillis);
        setExitFadeDuration(durationMillis);
    }

    public AnimatedDrawableListener getAnimationFinishListener() {
        return _animationListener;
    }

    public int getCurrentFrame() {
        return _currentFrame;
    }

    public void setAnimatedDrawableListener(AnimatedDrawableListener listener) {
        _animationListener = listener;
    }

    public void setCurFrame(int frame) {
        // Changes only the index, not the shown drawable; the next step counts from it.
        _currentFrame = frame;

    }
}
