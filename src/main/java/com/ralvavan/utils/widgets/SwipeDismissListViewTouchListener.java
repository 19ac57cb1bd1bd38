/*
 * Watches touches on a ListView and lets the user drag one row sideways to dismiss it. A down
 * records the row under the finger if the callbacks allow it. A move turns into a swipe once it is
 * mostly horizontal and beyond the touch slop, and then the row follows the finger and fades. An
 * up either slides the row out and hands it to performDismiss, which closes its height and reports
 * the position, or slides it back. The per-gesture fields are filled on down and cleared by
 * reset() on up or cancel.
 */
package com.ralvavan.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Lets the user swipe a ListView row sideways to dismiss it: past half the list's width, or with a
 * fling, the row slides out, its height closes, then the callbacks learn its position; otherwise
 * it slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener
{
    /**
     * canDismiss is asked on every down over a row. onDismiss is always given a one-element array
     * here.
     */
    public interface DismissCallbacks
    {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView _listView;
    private final DismissCallbacks _callbacks;
    private final int _slop;
    private final int _minFlingVelocity;
    private final int _maxFlingVelocity;
    private final long _animationTime;

    private float _downX;
    private float _downY;
    private boolean _swiping;
    private int _downPosition = ListView.INVALID_POSITION;
    private View _downView;
    private VelocityTracker _velocityTracker;
    /**
     * When set, a down records no row, so the following move and up find no _downView and do
     * nothing.
     */
    private boolean _paused;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks)
    {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        _slop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum, so a swipe that ends short of half the width
        // dismisses only with a fast flick.
        _minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        _maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Platform short animation time in milliseconds, used both for sliding and for closing the
        // height.
        _animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        _listView = listView;
        _callbacks = callbacks;
    }

    public void setEnabled(boolean enabled)
    {
        _paused = !enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (_paused)
                {
                    return false;
                }
                // Cleared first, so a down over a row that cannot be dismissed leaves nothing to
                // drag.
                _downView = null;
                int position = _listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && _callbacks.canDismiss(position))
                {
                    _downPosition = position;
                    // List children cover only the visible rows, so the child index is position
                    // minus first visible position: first visible 10 and position 12 give child 2.
                    _downView = _listView.getChildAt(position - _listView.getFirstVisiblePosition());
                    _downX = event.getRawX();
                    _downY = event.getRawY();
                    _velocityTracker = VelocityTracker.obtain();
                    _velocityTracker.addMovement(event);
                }
                // Returns false so the list still gets the down and can scroll or press as usual
                // until a swipe is recognised.
                return false;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (_velocityTracker == null || _downView == null)
                {
                    break;
                }
                _velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - _downX;
                float deltaY = event.getRawY() - _downY;
                // Uses raw coordinates. With a slop of 8, dx 20 and dy 9 start a swipe, and dy 10
                // does not, since 10 is not below 20/2.
                if (!_swiping && Math.abs(deltaX) > _slop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
                {
                    _swiping = true;
                    // Stops the list's parents from taking the gesture once it is a swipe.
                    _listView.requestDisallowInterceptTouchEvent(true);
                    // the list stops its own scroll or press for this gesture
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    _listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (_swiping)
                {
                    _downView.setTranslationX(deltaX);
                    // Opacity falls linearly to 0 at half the list width: on an 800 px list, dx
                    // 200 gives 1 - 400/800 = 0.5.
                    _downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / _listView.getWidth())));
                    // Consuming the move keeps the list from scrolling while the row is dragged.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (_velocityTracker == null || _downView == null)
                {
                    break;
                }
                float deltaX = event.getRawX() - _downX;
                _velocityTracker.addMovement(event);
                // Velocity in pixels per second, the unit of the fling limits.
                _velocityTracker.computeCurrentVelocity(1000);
                float velocityX = _velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(_velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // The distance rule comes first, and the side of the drag picks the direction.
                if (_swiping && Math.abs(deltaX) > _listView.getWidth() / 2)
                {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (_swiping && _minFlingVelocity <= absVelocityX && absVelocityX <= _maxFlingVelocity
                        && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0))
                {
                    // Reached only by a fling that is within the velocity limits, more horizontal
                    // than vertical, and on the same side as the drag, such as a drag left ended
                    // by a fling left.
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                // Copied because reset() below clears the fields before the slide animation ends.
                final View downView = _downView;
                final int downPosition = _downPosition;
                if (dismiss)
                {
                    downView.animate().translationX(dismissRight ? _listView.getWidth() : -_listView.getWidth())
                            .alpha(0).setDuration(_animationTime).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // The view's animator keeps its listener, so it is cleared to keep
                            // later animations of this view from dismissing again.
                            downView.animate().setListener(null);
                            performDismiss(downView, downPosition);
                        }
                    });
                } else
                {
                    downView.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
                }
                // Runs on every up that had a row, so the next gesture starts with no row, no
                // tracker and no swipe.
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                // A row that never turned into a swipe was never moved, so it needs no slide back.
                if (_downView != null && _swiping)
                {
                    _downView.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * Recycles the velocity tracker and puts every per-gesture field back to its empty value.
     */
    private void reset()
    {
        if (_velocityTracker != null)
        {
            _velocityTracker.recycle();
            _velocityTracker = null;
        }
        _downX = 0;
        _downY = 0;
        _downView = null;
        _downPosition = ListView.INVALID_POSITION;
        _swiping = false;
    }

    /**
     * Closes the row's height, tells the callbacks, then gives the row view back its looks for
     * reuse.
     */
    private void performDismiss(final View dismissView, final int dismissPosition)
    {
        final ViewGroup.LayoutParams params = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();
        // The height runs from the row's current height down to 1 pixel over the short animation
        // time.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(_animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // The same params object is changed and set again each frame, so the list lays the
                // row out at the new height.
                params.height = (Integer) animation.getAnimatedValue();
                dismissView.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The position reported is the one captured on up. The row's looks and height are
                // put back only after the callbacks have run.
                _callbacks.onDismiss(_listView, new int[]{dismissPosition});
                dismissView.setAlpha(1f);
                dismissView.setTranslationX(0);
                params.height = originalHeight;
                dismissView.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
