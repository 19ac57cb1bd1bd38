/*
 * Turns callbacks from the reader's services into event objects and delivers each to a list of
 * ReaderContextInitializer listeners. The constructor gathers listeners (an optional debug logger,
 * then classes named in a string-array resource) and subscribes to each service the context
 * returns for the codes it queries; release undoes both. Callbacks reach dispatchEvent directly or
 * through postEvent, which puts the navigator's current location first; dispatchEvent maps the
 * integer code to an event class and builds it through a reflectively matched constructor.
 * onLocationsChanged and postEvent share currentLocation and locationEnteredTime to time each stay
 * at a location.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.util.Log;

import reader.EventBusResources;
import app.time.TimeUtils;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationManager;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationNavigator;
import com.ralvavan.dp.reader.sdk.ReaderComponent;
import com.ralvavan.dp.reader.sdk.ReaderContextInitializer;
import com.ralvavan.dp.reader.sdk.ReaderLocationService;
import com.ralvavan.dp.reader.sdk.ReaderPlugin;
import com.ralvavan.dp.reader.sdk.ReaderSearchService;
import com.ralvavan.dp.reader.sdk.SelectionProvider;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is the link between the registered event listeners and the reader's services (AVEReaderContext).
 * It subscribes to the services' callbacks and forwards them to the listeners as events.
 * It defines several events, which are referenced by their event code.
 *
 */
public class EventBusServiceImpl implements ReaderComponent, AnnotationManager.AnnotationListener,
		ReaderSearchService.SearchListener, SelectionProvider.SelectionListener, LocationNavigator.LocationListener2, ReaderLocationService.ReaderObserver,
		UserInterfaceService.UserInterfaceListener {
	AVEReaderContext context = null;
	/**
	 * Gives postEvent the location placed first in every posted event; if no service exists for
	 * code 0 it stays null, postEvent's call throws into its catch and nothing is dispatched.
	 */
	LocationNavigator locationService = null;

	/**
	 * Delivery follows insertion order: debug logger, resource-listed classes, then addListener
	 * calls.
	 */
	Collection<ReaderContextInitializer> listeners = new ArrayList<ReaderContextInitializer>();
	/**
	 * Location last reported by a 1041 event, or seeded by postEvent; null until then.
	 * locationEnteredTime holds the UTC seconds when it was set.
	 */
	private Location currentLocation;
	private long locationEnteredTime = 0;
	private long creationTime = TimeUtils.nowUtcSeconds();

	public EventBusServiceImpl(final AVEReaderContext context) {
		this.context = context;
		
		if (EngineConfig.debugEvents) {
			addListener(new ReaderContextInitializer() {
				@Override
				public void initialize(AVEReaderContext context, ReaderPlugin event) {
					Log.d("BUSEVENTS", "Got event: " + event);
				}
			});
		}
		
		// Each entry needs a public no-argument constructor and must implement
		// ReaderContextInitializer; one that fails to load, build or cast is logged and skipped,
		// and later entries still register.
		final String interfaces[] = this.context.getResources().getStringArray(EventBusResources.interfaces);
		for (String className : interfaces) {
            try {
                Class<?> klass = Class.forName(className);
                ReaderContextInitializer initializer = (ReaderContextInitializer) klass.getConstructor().newInstance();
                addListener(initializer);
            } catch (Exception e) {
                Log.e("EventBusServiceImpl", "Couldn't used the specified BusInterface (" + className + ")");
                e.printStackTrace();
            }
        }

		// Services are looked up by integer code and cast to the interface this class listens
		// through; a null result skips that subscription.
		LocationNavigator locationService = (LocationNavigator) context.getService(0);
		this.locationService = locationService;
		if (locationService != null) {
			locationService.addLocationListener(this);
		}
		
		// Annotations
		AnnotationManager annotationManager = (AnnotationManager) context
				.getService(7);
		if (annotationManager != null) {
			annotationManager.addListener(this);
		}
			
		// Selections 
		SelectionProvider selectionProvider = (SelectionProvider) context
				.getService(4);
		if (selectionProvider != null) {
			selectionProvider.addListener(this);
		}

		// Search
		ReaderSearchService searchService = (ReaderSearchService) context
				.getService(2);
		if (searchService != null) {
			searchService.addListener(this);
		}

		// Location
		locationService = (LocationNavigator) context.getService(0);
		if (locationService != null) {
			locationService.addLocationListener(this);
		}
		
		// Focus
		ReaderLocationService rls = (ReaderLocationService) context.getService(1);
		if (rls != null) {
			rls.addListener(this);
		}
		
		// User Interface
		UserInterfaceService uis = (UserInterfaceService) context.getService(9);
		if (uis != null) {
			uis.addEventListener(this);
		}
	}


	/**
	 * Reflection matches exact declared parameter types, so the lookup uses each argument's
	 * runtime class; boxed values stay boxed, which is why event constructors declare Integer,
	 * Long, Boolean or Float, and a primitive parameter there would make this throw
	 * NoSuchMethodException. A null argument makes getClass throw.
	 */
	private static Constructor<? extends ReaderEventImpl> resolveConstructor(Class<? extends ReaderEventImpl> klass,
																			 Object... args) throws NoSuchMethodException {
		int length = args.length;
		Class<?>[] types = new Class[length];
		// Instances of these types are looked up under the type itself, so a subclass still
		// matches a constructor declared with the base type.
		Class<?>[] candidates = new Class[]{Location.class, LayoutElementDescription.class, AveActionDescription.class};
		
		for (int i = 0; i < length; i++) {
			types[i] = args[i].getClass();

			Class<?> candidate;
			for(int j = 0; j < candidates.length; j++) {
				candidate = candidates[j];
				if (candidate.isInstance(args[i])) {
					types[i] = candidate;
					break;
				}
			}
		}
		// Declared lookup reaches the package-private event constructors.
		return klass.getDeclaredConstructor(types);
	}

	/**
	 * A code without a case throws NoSuchMethodException, which dispatchEvent logs; a new event
	 * needs a case here and a name in eventTypeName.
	 */
	private static Constructor<? extends ReaderEventImpl> resolveEventConstructor(int type, Object... args)
			throws NoSuchMethodException {
		// This switch statement maps each event type code
		// to its corresponding event implementation.

		switch (type) {
		case 1021:
			return resolveConstructor(ClippingCreatedEventImpl.class, args);
		case 1022:
			return resolveConstructor(ClippingDeletedEventImpl.class, args);

		case 1041:
			return resolveConstructor(LocationChangingEventImpl.class, args);
		case 1012:
			return resolveConstructor(AnnotationCreatedEventImpl.class, args);
		case 1014:
			return resolveConstructor(AnnotationUpdatedEventImpl.class, args);
		case 1013:
			return resolveConstructor(AnnotationDeletedEventImpl.class, args);
		case 1011:
			return resolveConstructor(AnnotationToggledEventImpl.class, args);

		case 1015:
			return resolveConstructor(AnnotationJumpingEventImpl.class, args);

		case 1032:
			return resolveConstructor(SearchedEventImpl.class, args);
			
		case 1035:
			return resolveConstructor(FeatureStateChangedEventImpl.class, args);


		case 1002:
			return resolveConstructor(EngineSwitchedEventImpl.class, args);
		case 1001:
			return resolveConstructor(ReaderLaunchedEventImpl.class, args);
		case 1003:
			return resolveConstructor(ReaderFinishingEventImpl.class, args);

		case 1033:
			return resolveConstructor(TocJumpingEventImpl.class, args);
		case 1034:
			return resolveConstructor(PelnoNixJumpingEventImpl.class, args);
		case 1031:
			return resolveConstructor(MenuItemClickedEventImpl.class, args);

		case 1051:
			return resolveConstructor(LEFullscreenedEventImpl.class, args);
		case 1052:
			return resolveConstructor(LEUserGestureDetectedEventImpl.class, args);
		case 1053:
			return resolveConstructor(LEIndexChangedEventImpl.class, args);
		case 1054:
			return resolveConstructor(LEVisibilityChangedEventImpl.class, args);
			
		case 1055:
			return resolveConstructor(AveActionEventImpl.class, args);

		case 1062:
			return resolveConstructor(LEMediaPausedEventImpl.class, args);
		case 1061:
			return resolveConstructor(LEMediaStartedEventImpl.class, args);
		case 1063:
			return resolveConstructor(LEMediaStoppedEventImpl.class, args);
		}

		throw new NoSuchMethodException(
				"Unknown event type" + type);
	}

	/**
	 * Check if the specified list of location contains or is equal to current location.
	 */
	private boolean isCurrentLocation(List<Location> locations) {
		if (locations.size() > 1) {
			for (Location l: locations) {
				if (l.equals(this.currentLocation)) {
					return true;
				}
			}
		}
		// Only the first element is compared here: [A] with current A gives true, an empty list
		// gives false, and with [A, B] the loop above already found any match.
		return locations.isEmpty() || !locations.get(0).equals(this.currentLocation) ? false : true;
	}
	
	/**
	 * Emits 1041 only for a non-empty list not containing the current location, so a list that
	 * still includes it produces nothing.
	 */
	@Override
	public void onLocationsChanged(final List<Location> locations) {
		// The first non-empty notification reports a change from the first location to itself with
		// zero elapsed seconds, so listeners see an entry event.
		if(currentLocation == null && !locations.isEmpty()) {
			dispatchEvent(1041, locations.get(0), locations.get(0), 0L, false);
			currentLocation = locations.get(0);
			locationEnteredTime = TimeUtils.nowUtcSeconds();
		}
		else if (!isCurrentLocation(locations) && !locations.isEmpty()) {
			// Example: entered A at 100 s, [B] reported at 130 s gives elapsed 30, then B becomes
			// current from 130.
			long elapsed = TimeUtils.nowUtcSeconds() - locationEnteredTime;
			// Dispatched before currentLocation changes so the source is the location being left;
			// the arguments box to Location, Location, Long, Boolean as LocationChangingEventImpl
			// expects.
			dispatchEvent(1041, currentLocation, locations.get(0), elapsed, false);
			currentLocation = locations.get(0);
			locationEnteredTime = TimeUtils.nowUtcSeconds();
		}
	}
	
	/**
	 * Queries of three characters or fewer post nothing; a null result counts as 0, and "harbor"
	 * with 12 hits posts (location, "harbor", 12).
	 */
	@Override
	public void onSearchResults(ReaderSearchService.SearchSession s, String query, List<Object> result) {
		if (query.length() > 3) {
			postEvent(1032, query, result != null ? result.size() : 0);
		}
	}

	/**
	 * Clears listeners first so nothing more is delivered, then fetches each service again by the
	 * constructor's codes and unsubscribes from each non-null one.
	 */
	@Override
	public void release() {
		listeners.clear();
		// Annotations
		AnnotationManager annotationManager = (AnnotationManager) context
				.getService(7);
		if (annotationManager != null) {
			annotationManager.removeListener(this);
		}

		// Selections 
		SelectionProvider selectionProvider = (SelectionProvider) context
				.getService(4);
		if (selectionProvider != null)
			selectionProvider.removeListener(this);

		// Search
		ReaderSearchService searchService = (ReaderSearchService) context
				.getService(2);
		if (searchService != null) {
			searchService.removeListener(this);
		}

		// Location
		LocationNavigator locationService = (LocationNavigator) context.getService(0);
		if (locationService != null) {
			locationService.removeLocationListener(this);
		}
		
		// Focus
		ReaderLocationService rls = (ReaderLocationService) context.getService(1);
		if (rls != null) {
			rls.removeListener(this);
		}
		
		// User Interface
		UserInterfaceService uis = (UserInterfaceService) context.getService(9);
		if (uis != null) {
			uis.removeEventListener(this);
		}
	}

	/**
	 * This method dispatches an event to the registered listeners.
	 * @param eventType			the event type code.
	 * @param params			number of parameters and their type depend on the event type
	 * 
	 */
	public void dispatchEvent(int eventType, Object... params) {
		// params becomes the constructor's argument list, so its length, order and runtime types
		// must fit one constructor of the mapped class. Failures in lookup, construction or any
		// listener land in the catches below; a listener that throws stops delivery to those after
		// it.
		try {
			
			Constructor<? extends ReaderEventImpl> constructor = resolveEventConstructor(eventType, params);
			ReaderPlugin readerEvent = (ReaderPlugin) constructor.newInstance(params);
			
			for (ReaderContextInitializer listener : listeners) {
				listener.initialize(context, readerEvent);
			}
			
		} catch (NoSuchMethodException e) {
			Log.d("EventBus", "Coudln't find the specified constructor, did you change the signature of a ReaderEvent without refactoring it's notifies?");
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches event that needs current location at the first place.
	 *	 
	 * @param eventType
	 * 			the event type code.
	 * */
	public void postEvent(int eventType, Object... params) {
		// Example: postEvent(1035, 7, true) dispatches (location, 7, true), matching
		// FeatureStateChangedEventImpl(Location, Integer, Boolean).
		try {
			Object[] eventParams = new Object[params.length + 1];
			eventParams[0] = locationService.getCurrentLocation();
			System.arraycopy(params, 0, eventParams, 1, params.length);
			
			// Seeds tracking when no 1041 event has yet, so the next location change takes
			// onLocationsChanged's elapsed branch, timed from now, not its entry branch.
			if (currentLocation == null) {
				currentLocation = (Location) eventParams[0];
				locationEnteredTime = TimeUtils.nowUtcSeconds();
			}
			
			dispatchEvent(eventType, eventParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Supplies the "type" name for ReaderEventImpl.toMap; an unknown code throws RuntimeException,
	 * so toMap and toString fail for events built with a code missing here.
	 */
	static String eventTypeName(int type) {
		switch (type) {

			// ReaderEvent
			
		case 1041:
			return "LocationChanging";
		case 1002:
			return "EngineSwitching";
		case 1003:
			return "ReaderFinishing";
		case 1001:
			return "ReaderLaunched";
		case 1021:
			return "ClippingCreated";
		case 1022:
			return "ClippingDeleted";

			// AnnotationEvent

		case 1012:
			return "AnnotationCreated";
		case 1015:
			return "AnnotationJumping";
		case 1013:
			return "AnnotationDeleted";
		case 1014:
			return "AnnotationUpdated";
		case 1011:
			return "AnnotationToggled";

			// UIEvent

		case 1035:
			return "FeatureStateChanged";
		case 1033:
			return "TocJumping";
		case 1031:
			return "MenuItemClicked";
		case 1032:
			return "Searched";
		case 1034:
			return "BrowseJumping";

		// LEEvent
			
		case 1051:
			return "Fullscreened";
		case 1053:
			return "IndexChanged";
		case 1054:
			return "VisibilityChanged";
		case 1052:
			return "GestureDetected";
			
		case 1055:
			return "AveActionExecuted";
			
		case 1062:
			return "LEPaused";
		case 1061:
			return "LEStarted";
		case 1063:
			return "LEStopped";
		}
			
		throw new RuntimeException(
				"Unknown event type" + type);
	}
	
	// Annotations manager 
	@Override
	public void onBookmarkRemoved(AnnotationManager.Annotation2 annotation) {
		// Annotation callbacks pass the annotation's type, plus the target for a selection, after
		// the current location that postEvent adds.
		postEvent(1013, annotation.getType());
	}
	@Override
	public void onBookmarkSelected(AnnotationManager.Annotation2 annotation, Location target) {
		postEvent(1015, annotation.getType(), target);
	}
	@Override
	public void onBookmarkAdded(AnnotationManager.Annotation2 annotation) {
		postEvent(1012, annotation.getType());
	}
	@Override
	public void onBookmarkChanged(AnnotationManager.Annotation2 annotation) {
		postEvent(1014, annotation.getType());
	}
	/**
	 * Loading annotations posts no event.
	 */
	@Override
	public void onBookmarksLoaded(
			Collection<AnnotationManager.Annotation2> removals) {
	}
	
	/**
	 * Duplicates are kept, so a listener added twice receives each event twice.
	 */
	public void addListener(ReaderContextInitializer readerInit) {
		listeners.add(readerInit);
	}

	public void onClippingCreated(SelectionProvider.SelectionShape selection) {
		postEvent(1021, selection.getShape());
	}
	@Override
	public void onFeatureToggled(int featureCode, boolean visible) {
		// featureCode and visible box to Integer and Boolean, matching
		// FeatureStateChangedEventImpl's constructor.
		postEvent(1035, featureCode, visible);
	}
	@Override
	public void onFeatureSelected(int menuItemType) {
		postEvent(1031, menuItemType);
	}
	@Override
	public void onLocationSelected(Location target) {
		postEvent(1034, target);
	}
}
