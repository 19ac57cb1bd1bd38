/*
 * Scroller that ignores any requested duration and runs every startScroll over its own duration
 * field, which starts at 750 ms. fling passes straight through to Scroller unchanged, so it is not
 * affected by that field.
 */
package scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller{

    private int duration = 750; 

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
   
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded and the field's value is used instead.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
    
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
    
    /**
     * Reset the duration of the scrolling.
     */
    public void resetDuration() {
        // Sets the field back to its initial 750 ms.
        this.duration = 750;
    }
    
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }
}
