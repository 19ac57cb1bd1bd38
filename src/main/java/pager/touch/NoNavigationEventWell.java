/*
 * Event well for documents without navigation: it turns the pager's default touch event off,
 * consumes drags without scrolling, refuses every gesture and reports NavigationModeType.NONE.
 */
package pager.touch;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

public class NoNavigationEventWell extends PagerLayoutEventWell {

    public NoNavigationEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);
        // Switches the pager's default touch event off, the same call ScrollEventWell makes.
        pagerLayout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public void startScroll() {
    }

    @Override
    public boolean handleHorizontalDrag(MotionEvent e2, int deltaX) {
        // Returning true consumes the drag while leaving scrollX unchanged.
        return true;
    }

    @Override
    public boolean handleVerticalDrag(MotionEvent e2, int deltaY) {
        return true;
    }

    @Override
    public void resetTouchState() {
    }

    @Override
    public ViewGroup getContainerView() {
        return this.pagerLayout;
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction,
            Constants.Point2 viewPoint) {
        // No gesture is handled, so none can turn the page.
        return false;
    }

    @Override
    public AVEDocument.NavigationModeType getNavigationMode() {
        return AVEDocument.NavigationModeType.NONE;
    }
}
