package jp.co.valvilio.magazine.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Viewpager class that prevent swiping(dragging, wiping) left/right.
 */
public class ViewPagerNoWipe extends ViewPager {

    /**
     * Starts false, so paging works only through code such as setCurrentItem until this is
     * enabled.
     */
    private boolean swipeEnabled = false;

    /**
     * Constructor
     *
     * @param context context
     * @param attrs   attributes
     */
    public ViewPagerNoWipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Touch event mechanism (override)
     *
     * @param event touch event
     * @return false if disabling swipe. true if enabling swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swipe disabled the pager neither intercepts nor consumes touches, so child views
        // get them all.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * device touched by user.
     *
     * @param event touch event
     * @return false if disabling swipe. true if enabling swipe.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // This also blocks keyboard and arrow-key paging while swipe is disabled.
        return swipeEnabled && super.executeKeyEvent(event);
    }

    /**
     * Set to enable/disable swipe.
     *
     * @param enable false:disable swipe. true:enable swipe.
     */
    public void setSwipeEnabled(boolean enable) {
        swipeEnabled = enable;
    }

}
