/*
 * Connects the reader activity and its ReaderView to LocationNavigator clients. Long presses and
 * taps arrive through a SimpleGestureAdapter placed last in the activity's navigation listeners,
 * and are forwarded to the registered GestureListeners. Page positions arrive through the
 * PagePositionsListener registration with DispatchListenersManager; they are converted and posted
 * to LocationListener2 listeners through runOnUiThread. Navigation calls convert SDK Locations
 * with LocationConverter and delegate to the activity or the view. release undoes both
 * registrations the constructor makes.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.events.DispatchListenersManager;
import app.reader.gesture.SimpleGestureAdapter;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.PagePositionsListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Navigator implementation for the reader.
 * 
 * Extends the list of responsibilities of {@link LocationNavigator} with GestureListener dispatch
 */
final class ReaderNavigator implements LocationNavigator, PagePositionsListener {

	protected ReaderActivity activity;
	/**
	 * Copy-on-write, so the loop in notifyListeners iterates a snapshot even if listeners are
	 * added or removed meanwhile.
	 */
	protected List<LocationListener2> listeners = new CopyOnWriteArrayList<LocationNavigator.LocationListener2>();

	protected SimpleGestureAdapter gestureDetector = null;
	/**
	 * setGestureListener adds each listener at most once; the dispatch loops iterate a snapshot.
	 */
	protected CopyOnWriteArrayList<GestureListener> tapListeners;
	/**
	 * Filled lazily by getReaderEngine() and may stay null while the activity has no view.
	 */
	protected ReaderView readerEngine;

	ReaderNavigator(ReaderActivity activity) {
		tapListeners = new CopyOnWriteArrayList<GestureListener>();
		this.activity = activity;
		this.readerEngine = getReaderEngine();
		gestureDetector = new SimpleGestureAdapter(new GestureDetector.SimpleOnGestureListener() {
			public void onLongPress(MotionEvent e) {
				dispatchLongPress(e);
				// Listeners run before the default handler. The two tap callbacks always return
				// the superclass value, never anything from the listeners.
				super.onLongPress(e);
			}

			public boolean onSingleTapConfirmed(MotionEvent e) {
				dispatchSingleTapConfirmed(e);
				return super.onSingleTapConfirmed(e);
			};

			public boolean onSingleTapUp(MotionEvent e) {
				dispatchSingleTapUp(e);
				return super.onSingleTapUp(e);
			};

		});
		// The gesture adapter goes to the end of the activity's navigation listener chain; release
		// removes it again.
		this.activity.moveNavigationListenerToEnd(gestureDetector);
		// Starts the onPagePositionsLoaded callbacks, which continue until release unregisters
		// this instance.
		DispatchListenersManager.getInstance().register(PagePositionsListener.class, this);
	}

	/**
	 * Returns the {@link ReaderView}
	 * 
	 * @return the {@link ReaderView}
	 */
	private ReaderView getReaderEngine() {
		// Asks the activity again on each call while no view is cached, so a view created after
		// construction is picked up.
		if (readerEngine == null) {
			this.readerEngine = this.activity.getReaderView();
		}
		return this.readerEngine;
	}

	// ----------------------------------
	// Overriden
	// ----------------------------------

	@Override
	public void setGestureListener(GestureListener listener) {
		if (!tapListeners.contains(listener)) {
			tapListeners.add(listener);
		}
	}

	@Override
	public Location getCurrentLocation() {
		if (activity != null) {
			DocumentInfo currentDescription = activity.getCurrentDescription();
			if (currentDescription != null) {
				activity.getReadingMotionController();
				// Both reflow types throw. Other types ask the view for its probable current
				// location, and a null from the view returns null.
				if (Constants.ReaderType.hasName(currentDescription.getTitle(), Constants.ReaderType.ReaderTypeReflowHTML)) {
					throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
				} else if (Constants.ReaderType.hasName(currentDescription.getTitle(), Constants.ReaderType.ReaderTypeReflowNextgen)) {
					throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
				} else {
					PagePositionLocation probableCurrentLocation = getReaderEngine().getProbableCurrentLocation();
					if (probableCurrentLocation == null) {
						return null;
					} else {
						return LocationConverter.fromReaderLocation(probableCurrentLocation);
					}
				}

			}
		}
		return null;
	}

	@Override
	public void goToNextPage() {
		if (getReaderEngine() != null) {
			// Uses the field, which the getReaderEngine() call in the condition has just filled
			// when a view exists.
			readerEngine.goToNextPage();
		}
	}

	/**
	 * Dispatch the long press to the listeners
	 * 
	 * @param e
	 *            the {@link MotionEvent}
	 */
	protected void dispatchLongPress(MotionEvent e) {
		for (GestureListener l : tapListeners) {
			l.onLongPress(e);
		}
	}

	/**
	 * Dispatch the single tap confirmed to the listeners
	 * 
	 * @param e
	 *            the {@link MotionEvent}
	 */
	protected void dispatchSingleTapConfirmed(MotionEvent e) {
		for (GestureListener l : tapListeners) {
			l.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Dispatch the tap up event to the listeners
	 * 
	 * @param e
	 *            the {@link MotionEvent}
	 */
	protected void dispatchSingleTapUp(MotionEvent e) {
		for (GestureListener l : tapListeners) {
			l.onSingleTapUp(e);
		}
	}

	@Override
	public void goToPreviousPage() {
		if (getReaderEngine() != null) {
			readerEngine.goToPreviousPage();
		}
	}

	@Override
	public void release() {
		DispatchListenersManager.getInstance().unregister(PagePositionsListener.class, this);
		activity.removeNavigationListener(gestureDetector);
	}

	@Override
	public void onPagePositionsLoaded(List<PagePositionLocation> locations, AVEDocument document) {
		// Sized to the input; conversion keeps the order of the positions.
		List<Location> pageLocations = new ArrayList<Location>(locations.size());
		for (PagePositionLocation loc : locations) {
			pageLocations.add(LocationConverter.fromReaderLocation(loc));
		}

		notifyListeners(pageLocations);
	}

	public void notifyListeners(final List<Location> locations) {

		// runOnUiThread runs the loop at once when already on the UI thread and queues it
		// otherwise. The locations list is handed to every listener as it is.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (LocationListener2 listener : listeners) {
					listener.onLocationsChanged(locations);
				}

			}
		});
	}

	@Override
	public List<Location> getVisibleLocations() {
		// Returns the locations the view last dispatched instead of computing new ones; a null
		// from the view yields an empty list.
		List<PagePositionLocation> pagePositionsLocations = getReaderEngine().getLastDispatchedVisibleLocations();
		List<Location> pageLocations = new ArrayList<Location>();
		if (pagePositionsLocations != null) {
			for (PagePositionLocation pos : pagePositionsLocations) {
				pageLocations.add(LocationConverter.fromReaderLocation(pos));
			}
		}

		return pageLocations;
	}

	@Override
	public void selectLocation(Location location, boolean animated) {
		// Goes through activity.goTo, while goToLocation uses navigateToLocation with a zoom
		// point.
		activity.goTo(LocationConverter.toReaderLocation(location), animated);
	}

	@Override
	public void goToLocation(Location location, boolean animated, Point zoom) {
		activity.navigateToLocation(LocationConverter.toReaderLocation(location), animated, zoom);
	}

	@Override
	public void addLocationListener(LocationListener2 listener) {
		listeners.add(listener);
	}

	@Override
	public void removeLocationListener(LocationListener2 listener) {
		listeners.remove(listener);
	}

}
