/*
 * Drags child elements of a drag-and-drop layout around their container as touch gestures arrive.
 * On OnDown, handleGesture finds the element under the touch point, moves it to the top of the
 * stacking order and records where inside it the finger landed. The scroll callbacks then move its
 * bounds along one axis and report the hovered zone. TouchUp reports the drop zone and ends the
 * drag. The container's screen origin is cached until markOriginStale is called; inputLocked
 * swallows all input, and dropDisabled stops drags from starting or ending.
 */
package app.quiz.dragdrop;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.DragDropDescription;

/**
 * A basic implementation of
 * {@link LayoutElementEventWellListener} that accepts gestures
 * from a child element.
 */
public class LayoutDragListener extends LayoutElementEventWellListener<DragNDropElement> {
    /**
     * Element being dragged, or null when no drag is in progress; set on OnDown and cleared on
     * TouchUp.
     */
    private LayoutElement<?> draggedElement = null;
    /**
     * Screen x and y of the container parent, filled by getLocationOnScreen and reused until
     * markOriginStale sets originStale again.
     */
    private int[] containerOrigin = new int[2];
    /**
     * Touch point minus the element's bounds origin, so the element keeps its grip point under the
     * finger instead of jumping its corner to it.
     */
    private int[] dragOffset = new int[2];
    private boolean inputLocked = false;
    private boolean originStale = true;
    private boolean dropDisabled = false;

    /**
     * Constructs a new event well listener.
     *
     * @param element LE to use for UI events.
     */
    public LayoutDragListener(final DragNDropElement element) {
        super(element);
    }


    private void resetDragOffset() {
        dragOffset[0] = 0;
        dragOffset[1] = 0;
    }

    /**
     * Asks the layout element for a zone of the given type under the dragged element; a found zone
     * id drops the element there, and no zone releases it.
     */
    private void notifyLayoutState(DragDropDescription.ZoneType zoneType) {
        String zoneId = layoutElement.findZoneAt(draggedElement, zoneType);

        if (zoneId != null) {
            layoutElement.dropElement(draggedElement, zoneId);
        } else {
            layoutElement.releaseElement(draggedElement);
        }

    }

    /**
     * Example: touch x 300, container origin 100, left padding 10 gives 190; with a bounds origin
     * x of 150 the offset is 40.
     */
    private void computeDragOffset(Constants.Point2 point2) {
        if (draggedElement != null) {
            double x = point2.x - containerOrigin[0] -
                    draggedElement.getLayoutContainerParent().getPaddingLeft();
            double y = point2.y - containerOrigin[1] -
                    draggedElement.getLayoutContainerParent().getPaddingTop();

            dragOffset[0] = (int) (x - draggedElement.getBounds().origin.x);
            dragOffset[1] = (int) (y - draggedElement.getBounds().origin.y);
        }

    }

    @Override
    public ITouchEventWell.HandleResult scrollHorizontal(MotionEvent event, float distance) {
        if (inputLocked) {
            return ITouchEventWell.HandleResult.Handled;
        }

        // Continuing the offset example, an event x of 320 gives 320-100-10=210, and 210-40=170
        // moves the element 20 right. This updates x only; scrollVertical does the same for y.
        if (draggedElement != null) {
            double x = event.getX() - containerOrigin[0] -
                    draggedElement.getLayoutContainerParent().getPaddingLeft();

            draggedElement.getBounds().origin.x = x - dragOffset[0];
            // Lets the layout element adjust the moved bounds before applyLayout draws them, and
            // the hover zone is checked afterwards.
            layoutElement.setLegalBounds(draggedElement);
            draggedElement.applyLayout();
            notifyLayoutState(DragDropDescription.ZoneType.HOOVER);

            return ITouchEventWell.HandleResult.Handled;
        }

        return ITouchEventWell.HandleResult.NotHandled;
    }

    @Override
    public ITouchEventWell.HandleResult scrollVertical(MotionEvent event, float distance) {
        if (inputLocked) {
            return ITouchEventWell.HandleResult.Handled;
        }

        if (draggedElement != null) {
            double y = event.getY() - containerOrigin[1] -
                    draggedElement.getLayoutContainerParent().getPaddingTop();

            draggedElement.getBounds().origin.y = y - dragOffset[1];
            layoutElement.setLegalBounds(draggedElement);
            draggedElement.applyLayout();
            notifyLayoutState(DragDropDescription.ZoneType.HOOVER);

            return ITouchEventWell.HandleResult.Handled;
        }

        return ITouchEventWell.HandleResult.NotHandled;
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point2) {
        // Computed before the lock check, so super.handleGesture runs even while input is locked.
        boolean accepts = super.handleGesture(gestureType, direction, point2) &&
                getLayoutElement().getVisibility() == View.VISIBLE;

        if (inputLocked) {
            return true;
        }

        // Read lazily on the first gesture after construction or markOriginStale; if the container
        // moves without markOriginStale, every drag position is off by the shift.
        if (originStale) {
            layoutElement.getLayoutContainerParent().getLocationOnScreen(containerOrigin);
            originStale = false;
        }

        if (!accepts || dropDisabled) {
            return accepts;
        }

        // Filters the gesture: TouchUp finishes any drag and returns false, and a scroll with no
        // dragged element or any other type returns false. Only OnDown and scrolls during a drag
        // fall through.
        switch (gestureType) {
            case OnDown:
                break;
            case TouchUp:
                if (draggedElement != null) {
                    notifyLayoutState(DragDropDescription.ZoneType.DROP);
                    draggedElement = null;
                    resetDragOffset();
                }

                return false;
            case ScrollHorizontal:
                if (draggedElement == null) {
                    return false;
                }

                break;
            case ScrollVertical:
                if (draggedElement == null) {
                    return false;
                }

                break;
            default:
                return false;
        }

        switch (gestureType) {
            case OnDown:
                final String nak = getLayoutElement().findElementAt(point2);

                // A null or empty id means nothing is under the point, so the gesture is refused.
                if (!TextUtils.isEmpty(nak)) {
                    draggedElement = (LayoutElement<?>) layoutElement.getLEMap().get(nak);

                    if (draggedElement != null) {
                        FrameLayout container = draggedElement.getLayoutContainerParent();

                        if (container != null) {
                            // Re-adds the element just below the current top child.
                            // bringChildToFront below then raises it above all siblings.
                            container.removeView(draggedElement);
                            container.addView(draggedElement, container.getChildCount() - 1);
                        }
                    }

                    computeDragOffset(point2);
                    getLayoutElement().getLayoutContainerParent().bringChildToFront(draggedElement);
                } else {
                    accepts = false;
                }

                break;
        }

        return accepts;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        return false;
    }

    public void setInputLocked(final boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    @Override
    public boolean acceptsGesture(final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction) {
        return false;
    }

    public void markOriginStale() {
        this.originStale = true;
    }

    public void setDropDisabled(boolean dropDisabled) {
        this.dropDisabled = dropDisabled;
    }
}
