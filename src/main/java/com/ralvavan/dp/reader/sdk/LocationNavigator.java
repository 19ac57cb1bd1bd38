/*
 * Contract for moving through the document by page or to a given location, for reporting the
 * current and visible locations with change callbacks, for selecting a location, and for receiving
 * gestures.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.Point;

import java.util.List;

public interface LocationNavigator extends ReaderComponent {

    void goToNextPage();

    void goToPreviousPage();

    Location getCurrentLocation();

    void addLocationListener(LocationListener2 locationListener);

    void removeLocationListener(LocationListener2 locationListener);

    List<Location> getVisibleLocations();

    void goToLocation(Location location, boolean animated, Point offset);

    void selectLocation(Location location, boolean youAreHereEffect);

    interface LocationListener2 {
        void onLocationsChanged(List<Location> locations);
    }

    void setGestureListener(GestureListener gestureListener);
}
