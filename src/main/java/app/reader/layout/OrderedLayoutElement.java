/*
 * A layout element tied to a marker description that runs the description's enter and leave action
 * lists on request and sorts by an order position. loadElement and unloadElement toggle a loaded
 * flag that gates both apply methods. While the element is unloaded, those methods return without
 * doing or recording anything. When it is loaded but has no description yet, the request is marked
 * pending, and setLayoutElementDescription replays it once a description arrives. The element also
 * tracks its own visible part as a Rect, refreshed from onVisibleRectChanged.
 */
package app.reader.layout;

import android.content.Context;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

import java.util.List;

public class OrderedLayoutElement extends LayoutElement<LEMarkerDescription> implements
        Comparable<OrderedLayoutElement> {

    /**
     * Order, start and end positions all start at -1; only orderPosition takes part in compareTo.
     */
    private int orderPosition = -1;

    private int startPosition = -1;

    private int endPosition = -1;

    /**
     * Set when an apply call finds no description; cleared once that call's actions actually run.
     */
    private boolean enterActionsPending = false;

    private boolean exitActionsPending = false;

    private boolean loaded = false;

    private Rect visibleRect = new Rect();

    public OrderedLayoutElement(Context context) {
        super(context);
    }

    @Override
    public void loadElement() {
        loaded = true;
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * Moves the clipping origin into this element's coordinates by subtracting frame.origin,
     * clamps left and top at 0, and clamps right and bottom at the frame size, rounding by adding
     * 0.5 before the int cast. Example: clipping x 150, frame x 100, translation width 300 and
     * frame width 200 give left 50 and right min(350, 200) = 200.
     */
    @Override
    public void onVisibleRectChanged(Constants.Rect visibleClippingRect, Constants.Rect translationRect) {
        super.onVisibleRectChanged(visibleClippingRect, translationRect);

        // Visible part of this element, in the element's own coordinates
        this.visibleRect.set(
                (int) (Math.max(0, visibleClippingRect.origin.x + -this.frame.origin.x) + 0.5),
                (int) (Math.max(0, visibleClippingRect.origin.y + -this.frame.origin.y) + 0.5),
                (int) (Math.min(visibleClippingRect.origin.x + -this.frame.origin.x
                        + translationRect.size.width, this.frame.size.width) + 0.5),
                (int) (Math.min(visibleClippingRect.origin.y + -this.frame.origin.y
                        + translationRect.size.height, this.frame.size.height) + 0.5));
    }

    @Override
    public void unloadElement() {
        loaded = false;
        setLoadContentState(Status.LoadState.None);
    }

    /**
     * Unloaded, this returns without recording anything, so a call made before loadElement is
     * dropped rather than deferred; only the missing-description case is deferred through the
     * pending flag.
     */
    public void applyEnterActions() {
        if (!loaded)
            return;
        if (null != this.description) {
            enterActionsPending = false;
            List<AveActionDescription> aveActions = this.description.getAveActions();
            for (AveActionDescription aveAction : aveActions) {
                executeAction(aveAction);
            }
        } else {
            enterActionsPending = true;
        }
    }

    /**
     * Follows the same gating and pending rules as applyEnterActions, but runs the description's
     * getOnLeaveMarkerActions list.
     */
    public void applyExitActions() {
        if (!loaded)
            return;
        if (null != this.description) {
            exitActionsPending = false;
            List<AveActionDescription> aveActions = this.description.getOnLeaveMarkerActions();
            for (AveActionDescription aveAction : aveActions) {
                executeAction(aveAction);
            }
        } else {
            exitActionsPending = true;
        }
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);

        // When both lists were deferred, enter actions replay before exit actions, and each replay
        // still runs only if the element is loaded at this moment.
        if (enterActionsPending) {
            applyEnterActions();
        }

        if (exitActionsPending) {
            applyExitActions();
        }
    }

    protected long getElementId() {
        return 0L;

    }

    @Override
    public void destroyElement() {
        // After destroyElement, resetState would throw until a new description is set.
        this.description = null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void resetState() {
        this.setBackgroundColor(this.description.getColor());
    }

    @Override
    public void onStop() {

    }

    public int getEndPosition() {
        return endPosition;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Compares by orderPosition alone, so two elements with equal order positions compare as 0;
     * for example, 2 against 5 gives a negative result.
     */
    @Override
    public int compareTo(OrderedLayoutElement otherLE) {
        return Integer.valueOf(this.orderPosition).compareTo(
                Integer.valueOf(otherLE.getOrderPosition()));
    }

    /**
     * Rect.isEmpty is true when right <= left or bottom <= top, so an element whose clamped width
     * or height is zero or negative counts as not visible.
     */
    public boolean hasVisibleRect() {
        return !this.visibleRect.isEmpty();
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

}
