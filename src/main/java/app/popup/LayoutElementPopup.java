package app.popup;

import view.utils.Pixels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderActions;
import com.ralvavan.dp.reader.layoutelements.EmptyLayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory2;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRects;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup showing a single layout element.
 */
@SuppressLint("ViewConstructor")
public class LayoutElementPopup extends ArrowPopup {

	// major components
	private EventWellLayout eventWell;
	private LayoutElement<?> element;

	// controllers
	private AveActionController actionController;

	/**
	 * Constructor.
	 *
	 * @param context          a context
	 * @param description      a layout element description
	 * @param mustOccupyScreen if not null, the display density is used as scale
	 *                         factor
	 * @param actionController the action controller associated
	 */
	public LayoutElementPopup(Context context, LayoutElementDescription description, Point mustOccupyScreen, AveActionController actionController) {

		// The popup's second construction argument is 500, passed on to ArrowPopup.
		super(new ContextWrapper(context), 500);

		this.actionController = actionController;
		// The section model is copied onto the description only when the controller has a layout
		// container. Otherwise the description keeps its own.
		if (actionController.getLayoutContainer() != null) {
			description.setSectionModel(actionController.getLayoutContainer().getSectionModel());
		}

		// hiding status bar in the container
		AFMultiOSWrapper.setSystemUiStatusBarVisible(_containerLayout, false);

		// controlling the maximum size of the popup
		double scaleFactor;

		// A non-null mustOccupyScreen only switches the scale factor to display density. Its
		// coordinates are not read.
		if (mustOccupyScreen != null) {
			// the screen must be occupied, so compute the scale factor
			scaleFactor = context.getResources().getDisplayMetrics().density;
		} else {
			scaleFactor = ReaderActions.computeScaleFactor(context, this.actionController.getDocument());
		}

		Point screenSize = DeviceUtils.getDisplaySize(context);

		float minWidthScale = 0.95f;
		float minHeightScale = 0.95f;

		int paddingPx = Pixels.toPixels(48);
		// The fitting box is 95% of each screen side minus 48 converted units. For example, if 48
		// converts to 96 px on a 1080x1920 screen, the box is 930x1728.
		Point size = new Point((int) (screenSize.x * minWidthScale) - paddingPx, (int) (screenSize.y * minHeightScale) - paddingPx);

		Constants.Rect rect = LayoutElementRects.computeFittedRect(description, size, scaleFactor);

		element = LayoutElementFactory2.createElement(description, context);
		element.setBounds(rect);

		// creating the event well layout
		eventWell = EventWellLayout.getInstance(this.getContext());
		// The event well is sized to the fitted rect, so it matches the element bounds.
		eventWell.setLayoutParams(new FrameLayout.LayoutParams((int) rect.size.width, (int) rect.size.height));
		eventWell.setPositionFromScreen(true);
		// This calls element before the null check below, so a null element from the factory fails
		// here first.
		eventWell.addWellFirst(element.getEventWellListener());

		// adding views to the popup, the event well only if the element
		// listens to events
		if (element != null && !(element instanceof EmptyLayoutElement)) {
			// The well is added before the element, so it sits underneath in the frame.
			if (element.getEventWellListener() != null) {
				_containerLayout.addView(eventWell);
			}
			// An EmptyLayoutElement leaves the container empty, which makes show() display a toast
			// instead of the popup.
			_containerLayout.addView(element);
			element.reloadContent();
		}

		// registering element to controller
		registerElement();
	}

	/**
	 * Registering the element in the controller.
	 */
	public void registerElement() {
		// The controller takes lists, so the single element is wrapped in one.
		List<LayoutElement<?>> elements = new ArrayList<LayoutElement<?>>();
		elements.add(element);

		actionController.addElements(elements);

		// connecting the controller to the element
		ReaderActions.setActionListener(element, actionController);
	}

	/**
	 * Removing the element from the controller.
	 */
	public void unregisterElement() {
		List<LayoutElement<?>> elements = new ArrayList<LayoutElement<?>>();
		elements.add(element);

		actionController.removeElements(elements);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Teardown runs after the popup is dismissed, in this order: unregister, deactivate,
		// release, then detach from the well.
		unregisterElement();
		element.unloadContent();
		element.recycle();
		eventWell.removeWell(element.getEventWellListener());
	}

	@Override
	public void show(View target) {
		// The popup is shown only when the constructor added content. Otherwise the user gets a
		// toast.
		if (_containerLayout.getChildCount() > 0) {
			super.show(target);
		} else {
			Toast.makeText(getContext(), "Can't show popup : Unknown content type.", Toast.LENGTH_LONG).show();
		}
	}
}
