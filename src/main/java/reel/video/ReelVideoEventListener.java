/*
 * Turns recognized touch gestures into video actions on the view. A confirmed single tap starts
 * playback or opens full screen, and a double tap opens full screen when allowed. A gesture is
 * acted on only after the base listener accepts it; a refused gesture clears the view's tap state.
 */
package reel.video;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Handles touch gestures on a ReelVideoView.
 */
public class ReelVideoEventListener extends LayoutElementEventWellListener<ReelVideoView> {

	public ReelVideoEventListener(ReelVideoView inLayoutElement) {
		super(inLayoutElement);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public boolean handleGesture(ITouchEventWell.GestureType inRecognizedGesture, ITouchEventWell.Direction inOrientation, Constants.Point2 inPoint) {
		if (super.handleGesture(inRecognizedGesture, inOrientation, inPoint)) {
			final ReelVideoView vv = getLayoutElement();
			switch (inRecognizedGesture) {
			case SingleTapUpConfirmed:
				// After a playback error, a tap runs every action tied to the FinishedMedia
				// trigger.
				if (vv.hasError()) {
					for (AveActionDescription action : vv.getLayoutElementDescription().getAveActionsByType(AveActionDescription.TriggerType.FinishedMedia)) {
						vv.executeAction(action);
					}
				}
				if (!vv.isVideoPlaying()) {
					vv.setAllowedStart(true);
					if (!vv.getLayoutElementDescription().isFullScreenOnly()) {
						// A prepared view is not scheduled again; the tap then only toggles the
						// controller below.
						if (!vv.isPrepared()) {
							vv.schedulePlayback();
						}
					} else {
						vv.enterFullScreen();
					}
				}
				if (vv.isPrepared()) {
					vv.toggleController();
				}
				break;
			case SingleTapUp:
				break;

			case DoubleTap:
				if (vv.getLayoutElementDescription().isCanGoFullScreen()) {
					vv.enterFullScreen();
				} else {
					// When the description forbids full screen, the double tap is reported as
					// unhandled.
					return false;
				}
				break;

			default:
				return false;
			}
		} else {
			getLayoutElement().resetTapState();
			return false;
		}

		return true;
	}

	@Override
	public boolean acceptsGesture(ITouchEventWell.GestureType inRecognizedGesture, ITouchEventWell.Direction inOrientation) {
		return false;
	}
}
