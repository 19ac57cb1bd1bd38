/*
 * Turns reader gesture callbacks into changes on the reflow toolbar: enabling or disabling text
 * and annotation, collapsing the ADDING menu, and sending the reflow controller's current title to
 * the page label, annotation and search. Touch-down handles scale and scroll gestures using the
 * pending transition's target scene. Touch-up acts according to the gesture type, and onGesture
 * handles horizontal pager scrolls. The scaling flag is shared across calls: a Scale gesture sets
 * it and TouchUp clears it, and while it is set, long presses and confirmed single taps leave the
 * toolbar alone.
 */
package app.reader.gesture;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.EmptyNavigationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Scene;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.utils.DisplayStateType;

import app.reader.reflow.ReflowController;
import app.reader.reflow.ReflowUiController;

/**
 * Handles touch events of reading mode
 */
public class ReaderTouchHandler  extends EmptyNavigationListener implements EventWellLayout.EventWellLayoutListener {
    
    protected ReaderActivity activity;
    protected ReflowUiController selectionToolbar;
    protected ReflowController selectionManager;
    /**
     * Holds the last title that was pushed. Touch-down compares against it to avoid repeating the
     * label, annotation and search updates.
     */
    protected String selectedText = "";
    protected boolean scaling = false;
    protected INavigationManager navigationManager;
    
    public ReaderTouchHandler(ReaderActivity activity, ReflowUiController selectionToolbar, ReflowController selectionManager, INavigationManager navigationManager) {
        super();
        this.selectionToolbar = selectionToolbar;
        this.selectionManager = selectionManager;
        this.activity = activity;
        this.navigationManager = navigationManager;
    }
    
    @Override
    public void onTouchDown(LayoutContainer layoutContainer, GestureType type, Direction direction) {
        try {
            // Only touches not already handled, and only scale or scroll gestures, change the
            // toolbar.
            if (!layoutContainer.isTouchHandled() && (type.equals(GestureType.Scale) || type.equals(GestureType.ScrollHorizontal) || type.equals(GestureType.ScrollVertical))) {
                selectionToolbar.setTextEnabled(false);
                if(activity.isDisplayAdding()) {
                    this.selectionToolbar.collapseMenu(DisplayStateType.ADDING);
                }
                this.selectionToolbar.resetText();
                
                // If there is no pending transition, no target scene, or the gesture is
                // right-to-left, annotation is just disabled.
                if( navigationManager.getPendingTransition()==null || navigationManager.getPendingTransition().getTargetScene() == null || activity.isRtlGesture()) {
                    selectionToolbar.setAnnotationEnabled(false);
                }else {
                    
                    Scene motion = navigationManager.getPendingTransition().getTargetScene();
                    if (this.selectionManager.isReflowLayout()
                            && this.selectionManager.hasReflowContents() && !activity.isRtlGesture() && motion != null) {
                        this.selectionToolbar.setAnnotationEnabled(true);
                        // The target scene is set before the title is read, so the title belongs
                        // to the scene being moved to.
                        this.selectionManager.setCurrentScene(motion);
                        String reflowText = this.selectionManager.getCurrentTitle();
                        // When the title has not changed, the label, annotation and search are not
                        // updated again.
                        if (!this.selectedText.equals(reflowText)) {
                            this.selectedText = reflowText;
                            activity.setPageLabelFormat(reflowText);
                            this.selectionToolbar.addAnnotation(this.selectedText);
                            this.selectionToolbar.searchText(this.selectedText);
                        }
                    }
                    
                }
            }
        } catch (Exception ex) {
            // An exception stops the remaining steps and is only printed.
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onGestureEnd(ITouchEventWell eventWell, GestureType type, Direction direction) {}
    
    @Override
    public void onTouchUp(LayoutContainer layoutContainer, GestureType type, Direction direction, Point2 location) {
        try {
            // A double tap first collapses the ADDING menu and then branches on whether navigation
            // is running.
            if (type.equals(GestureType.DoubleTap)) {
                if(activity.isDisplayAdding()) {
                    this.selectionToolbar.collapseMenu(DisplayStateType.ADDING);
                }
                if (navigationManager.isRunning()) {
                    Scene motion = navigationManager.getCurrentPosition();
                    if (motion != null) {
                        // Scenes named "711" and "712" both disable annotation while navigation
                        // runs.
                        if (motion.getName().equals("711")) {
                            this.selectionToolbar.setAnnotationEnabled(false);
                        } else if (motion.getName().equals("712")) {
                            this.selectionToolbar.setAnnotationEnabled(false);
                        }
                    }
                } else if (layoutContainer.isTouchHandled(location)
                        && this.selectionManager.isLayoutPending()) {
                    this.selectedText = this.selectionManager.getCurrentTitle();
                    this.selectionToolbar.addAnnotation(this.selectedText);
                    this.selectionToolbar.searchText(this.selectedText);
                    this.selectionToolbar.setAnnotationEnabled(true);
                }
                // Text is reset at the end of every double tap, after any annotation or search
                // update.
                this.selectionToolbar.resetText();
            } else if (type.equals(GestureType.LongPress)) {
                if (layoutContainer.isTouchHandled(location)
                        && this.selectionManager.isLayoutPending()) {
                    this.selectedText = this.selectionManager.getCurrentTitle();
                    // The title is stored even while scaling, but the toolbar changes only when no
                    // scale is in progress.
                    if (!this.scaling) {
                        this.selectionToolbar.setAnnotationEnabled(false);
                        this.selectionToolbar.searchText(this.selectedText);
                        this.selectionToolbar.setTextEnabled(true);
                    }
                }
            } else if (type.equals(GestureType.TouchUp)) {
                // Lifting the finger ends scaling, so the next long press or tap can change the
                // toolbar again.
                this.scaling = false;
                this.selectionToolbar.setTextEnabled(false);
            } else {
                // This repeats the touch-down reset for scale and scroll gestures that reach
                // touch-up.
                boolean isValidGesture = type.equals(GestureType.Scale) || type.equals(GestureType.ScrollHorizontal) || type.equals(GestureType.ScrollVertical);
                if (isValidGesture) {
                    this.selectionToolbar.setTextEnabled(false);
                    if(activity.isDisplayAdding()) {
                        this.selectionToolbar.collapseMenu(DisplayStateType.ADDING);
                    }
                    this.selectionToolbar.resetText();
                }
                // A confirmed single tap acts only while nothing is loading, animating or scaling.
                if (type.equals(GestureType.SingleTapUpConfirmed)
                        && !layoutContainer.getNavigationManager().isLoading()
                        && !layoutContainer.getAnimationsManager().isAnimating() && !this.scaling) {
                    this.selectionToolbar.setAnnotationEnabled(false);
                    // With no pending layout the text is cleared. Otherwise the current title goes
                    // to the page label and to search.
                    if (!this.selectionManager.isLayoutPending()) {
                        this.selectionToolbar.resetText();
                    } else {
                        this.selectedText = this.selectionManager.getCurrentTitle();
                        activity.setPageLabelFormat(this.selectedText);
                        this.selectionToolbar.searchText(this.selectedText);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onGesture(ITouchEventWell eventWell, GestureType type, Direction direction, Point2 location) {
        try {
            // A horizontal pager scroll resets the text. Outside glasspane mode it also collapses
            // the ADDING menu.
            if (!activity.isGlasspaneMode() && eventWell instanceof PagerLayoutEventWell
                	&& type == GestureType.ScrollHorizontal) {
                this.selectionToolbar.resetText();
                if(activity.isDisplayAdding()) {
                    this.selectionToolbar.collapseMenu(DisplayStateType.ADDING);
                }
            } else if (activity.isGlasspaneMode() && eventWell instanceof PagerLayoutEventWell
                    && type == GestureType.ScrollHorizontal) {
                
                this.selectionToolbar.resetText();
            }
            // A Scale gesture sets scaling whatever the event well is, and only TouchUp clears it.
            if (type == GestureType.Scale) {
                this.scaling = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
