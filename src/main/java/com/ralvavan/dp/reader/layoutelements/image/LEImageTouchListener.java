package com.ralvavan.dp.reader.layoutelements.image;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEImageTouchListener extends LayoutElementEventWellListener<LEImage>{

	public LEImageTouchListener(LEImage le) {
		super(le);
	}

	@Override
	public boolean acceptsGesture(GestureType gesture, Direction direction) {
		return false;
	}

	@Override
	public boolean endGesture(GestureType gesture, Direction direction) {
		return false;
	}

	@Override
	public boolean handleGesture(GestureType gesture, Direction direction, Point2 point) {
		boolean handled = super.handleGesture(gesture, direction, point);
		
		// don't handle the event if the element has been hidden
		handled &= (getLayoutElement().getVisibility() == View.VISIBLE);
		
		if(handled) {
			// Only buttons take press and release, highlighting on down and clearing on up; plain
			// images let them pass.
			if (gesture == GestureType.OnDown) {
                if (getLayoutElement().getLayoutElementDescription().isButton()) {
                    getLayoutElement().applyHighlight();
                    handled = true;
                } else {
                    handled = false;
                }
            } else if(gesture == GestureType.TouchUp) {
                if (getLayoutElement().getLayoutElementDescription().isButton()) {
                    getLayoutElement().clearHighlight();
                    handled = true;
                } else {
                    handled = false;
                }
			} else {
				handled = false;
			}
			
			// Runs after the chain above set handled to false, so the result depends only on the
			// button state, the click actions and the tap actions.
			if(gesture == GestureType.SingleTapUpConfirmed) {
                if (getLayoutElement().getLayoutElementDescription().isButton()) {
                    getLayoutElement().clearHighlight();
                    handled = true;
                }

                List<AveActionDescription> alActions = getLayoutElement().getLayoutElementDescription()
                        .getAveActionsByType(AveActionDescription.TriggerType.Click);
				
				for (AveActionDescription currentAction : alActions) {
					getLayoutElement().executeAction(currentAction);
				}
				
				// Any click action counts as handled, even on an image that is not a button.
				handled |= alActions.size() > 0;
				// So do tap actions, which ran on the tap up (a hide-and-seek spot).
				handled |= !getLayoutElement().getOnTapActions().isEmpty();
			}

			// Double tap opens full screen only when the description allows it, whatever the
			// earlier branches decided.
			if (getLayoutElement().getLayoutElementDescription().isFullScreen() &&
                    gesture.equals(GestureType.DoubleTap)) {
				getLayoutElement().openFullScreen();
				handled = true;
			}
		} else {

            if (getLayoutElement().getLayoutElementDescription().isButton()) {
                // a button whose gesture was not handled clears its highlight
                getLayoutElement().clearHighlight();
            }
        }
		
		return handled;
	}

}
