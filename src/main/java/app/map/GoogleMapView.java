/*
 * Wraps a Google MapView so callers can set markers, camera, gestures, location and listeners
 * before the asynchronous GoogleMap exists. Each change is wrapped in a MapAction and handed to
 * runWhenReady, which queues it in pendingActions while map is null. initialize requests the map,
 * and its ready callback stores the map and replays the queue in order; after that, actions run at
 * once on the calling thread. getCameraPosition, getMyLocation and isMyLocationEnabled answer null
 * or false until the map arrives. toMapType and toGoogleMapType convert between the reader's
 * MapType enum and GoogleMap's integer types.
 */
package app.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.map.MapCameraPosition;
import com.ralvavan.dp.reader.layoutelements.map.MapOnCameraChangeListener;
import com.ralvavan.dp.reader.layoutelements.map.MapOnMyLocationChangeListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.map.model.MapAnnotationDescription;
import app.map.model.MapElementDescription;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class GoogleMapView extends MapView implements MapElementView
{
    /**
     * Null until onMapReady fires; runWhenReady and the readers test it to choose between queuing
     * and acting now.
     */
    private GoogleMap map;
    /**
     * Holds actions waiting for the map, in the order they were requested, and serves as the lock
     * shared by runWhenReady and the ready callback. It is emptied once replayed.
     */
    private List<MapAction> pendingActions;
    private boolean enabled = false;
    /**
     * Last value built by getCameraPosition, overwritten on each call.
     */
    private MapCameraPosition cameraPosition;
    /**
     * Last fix found by getMyLocation, from either the map layer or the LocationManager fallback;
     * may be null.
     */
    private Location lastLocation;
    private MarkerOptions pendingMarker;

    public GoogleMapView(Context context, final double latitude, final double longitude, final int zoom)
    {
        // The initial camera comes from the options, so the map opens at the given point and zoom
        // on the normal map type without going through the action queue.
        super(context, new GoogleMapOptions().mapType(GoogleMap.MAP_TYPE_NORMAL).camera(new CameraPosition.Builder().zoom(zoom).
                                                                                                target(new com.google.android.gms.maps.model.LatLng(latitude, longitude)).build()));
        pendingActions = new ArrayList<>();
    }

    @Override
    public void clearMarkers()
    {
        // getMyLocation returns null while the map is not ready, so before onMapReady this only
        // logs.
        Location location = getMyLocation();
        if (location != null)
        {
            lastLocation = location;
            // Zoom 13 is fixed here; the move goes through moveCameraUpdate with animation, so
            // scroll gestures are off while it runs.
            animateCamera(lastLocation.getLatitude(), lastLocation.getLongitude(), 13f);
        }
        else
        {
            Log.d("Location", "Location value is null!!!");
        }
    }

    @Override
    public boolean isMyLocationEnabled()
    {
        // Before the map is ready there is no layer to ask, so this reports false.
        return map == null ? false : map.isMyLocationEnabled();
    }

    @Override
    public void initialize(Context context)
    {
        try
        {
            // Maps services are initialized with the view's own context before the map is
            // requested.
            MapsInitializer.initialize(getContext());
            getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    // Stored before the queue is drained, so actions passed to runWhenReady from
                    // here on go straight to this map.
                    map = googleMap;
                    synchronized (pendingActions)
                    {
                        // Replays in call order, so a later setter overrides an earlier one; for
                        // example, two queued setMapType calls leave the second type in place.
                        for (MapAction pending : pendingActions)
                        {
                            pending.apply(googleMap);
                        }
                        pendingActions.clear();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Any failure is printed and swallowed; map then stays null and queued actions never
            // run.
            e.printStackTrace();
        }
    }

    @Override
    public void addMarker(final double latitude, final double longitude, final String title, final String snippet, MapAnnotationDescription.PinColor pinColor)
    {
        final MarkerOptions markerOptions = new MarkerOptions();
        if (pinColor == MapAnnotationDescription.PinColor.RED)
        {
            markerOptions.position(new LatLng(latitude, longitude)).
                    title(title).
                    snippet(snippet).
                    icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        }
        else if (pinColor == MapAnnotationDescription.PinColor.VIOLET)
        {
            markerOptions.position(new LatLng(latitude, longitude)).
                    title(title).
                    snippet(snippet).
                    icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
        }
        else if (pinColor == MapAnnotationDescription.PinColor.GREEN)
        {
            markerOptions.position(new LatLng(latitude, longitude)).
                    title(title).
                    snippet(snippet).
                    icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        }
        pendingMarker = markerOptions;
        runWhenReady(new MapAction()
        {
            @Override
            public void apply(GoogleMap googleMap)
            {
                // Added when the action runs, so markers requested before the map is ready appear
                // in request order.
                googleMap.addMarker(markerOptions);
                // The adapter applies to every marker on the map and is replaced on each addMarker
                // call; all the replacements behave the same.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
                {
                    @Override
                    public View getInfoWindow (Marker marker)
                    {
                        // Returning null keeps the default info window frame and makes the map
                        // call getInfoContents for the inner view.
                        return null;
                    }

                    @Override
                    public View getInfoContents (Marker marker)
                    {
                        // A fresh view is built on each call.
                        InfoWindowView infoWindowView = new InfoWindowView(getContext());
                        // framed is false, so no bottom padding or background resource is applied;
                        // only the marker's title and snippet are shown.
                        infoWindowView.setContent(marker.getTitle(), marker.getSnippet(), false);
                        return infoWindowView;
                    }

                });
            }
        });
    }

    @Override
    public MapCameraPosition getCameraPosition()
    {
        // With no map there is no position; CameraChangeForwarder only runs once the map exists,
        // so it does not reach this branch.
        if (map == null)
        {
            return null;
        }


        // NONE and NORMAL both come back as STANDARD.
        MapElementDescription.MapType type = toMapType(map.getMapType());
        // Latitude and longitude come from the camera target and zoom from the camera itself; the
        // result is cached in cameraPosition before it is returned.
        cameraPosition = new MapCameraPosition(map.getCameraPosition().target.latitude,
                map.getCameraPosition().target.longitude,
                map.getCameraPosition().zoom,
                type);

        return cameraPosition;
    }

    public Location getMyLocation()
    {
        if (map == null)
        {
            return null;
        }

        // The layer is enabled through runWhenReady; because map is set, the change applies at
        // once, before the fix is read. The location button stays hidden.
        if (!isMyLocationEnabled())
        {
            setMyLocationEnabled(true,false);
        }

        // The layer may not have a fix yet, for example right after being enabled, which gives
        // null.
        lastLocation = map.getMyLocation();
        if (lastLocation != null)
        {
            return lastLocation;
        }
        else
        {
            // As a fallback, asks the system for the best provider, enabled or not, and takes its
            // last known fix, which can still be null.
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            String provider = locationManager.getBestProvider(new Criteria(), false);
            lastLocation = locationManager.getLastKnownLocation(provider);
            return lastLocation;
        }
    }

    /**
     * An unknown integer throws RuntimeException, which then propagates out of getCameraPosition.
     */
    MapElementDescription.MapType toMapType (int googleMapType)
    {
        switch (googleMapType)
        {
            // NONE has no enum value of its own, so a round trip through both converters turns it
            // into NORMAL.
            case GoogleMap.MAP_TYPE_NONE:
            case GoogleMap.MAP_TYPE_NORMAL:
                return MapElementDescription.MapType.STANDARD;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return MapElementDescription.MapType.SATELLITE;
            case GoogleMap.MAP_TYPE_HYBRID:
                return MapElementDescription.MapType.HYBRID;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return MapElementDescription.MapType.TERRAIN;
            default:
                throw new RuntimeException("Unexpected type");
        }
    }

    int toGoogleMapType (MapElementDescription.MapType type)
    {
        // A null type throws NullPointerException from the switch.
        switch (type)
        {
            case STANDARD:
                return GoogleMap.MAP_TYPE_NORMAL;
            case SATELLITE:
                return GoogleMap.MAP_TYPE_SATELLITE;
            case HYBRID:
                return GoogleMap.MAP_TYPE_HYBRID;
            case TERRAIN:
                return GoogleMap.MAP_TYPE_TERRAIN;
            default:
                throw new RuntimeException("Unexpected type");
        }
    }

    // Runs the action at once if the map is ready, otherwise queues it until onMapReady.
    public void runWhenReady(MapAction action)
    {
        // Doing the null check and the add under the same lock as the replay means an action
        // cannot be queued after the queue has been drained.
        synchronized (pendingActions)
        {
            if (map == null)
            {
                pendingActions.add(action);
            }
            else
            {
                // Runs on the caller's thread while the lock is held.
                action.apply(map);
            }
        }
    }

    /**
     * A deferred piece of map work; the implementation receives the ready GoogleMap when it runs.
     */
    interface MapAction
    {
        void apply(GoogleMap map);
    }

    private void moveCameraUpdate(final CameraUpdate update, final boolean animate)
    {
        runWhenReady(new MapAction()
        {
            @Override
            public void apply(final GoogleMap map)
            {
                if (animate)
                {
                    // Scrolling is turned off so a drag cannot interrupt the animation; the
                    // callback turns it back on.
                    map.getUiSettings().setScrollGesturesEnabled(false);
                    map.animateCamera(update, new GoogleMap.CancelableCallback()
                    {
                        @Override
                        public void onCancel()
                        {
                            // A cancelled animation enables every gesture type.
                            map.getUiSettings().setAllGesturesEnabled(true);
                        }

                        @Override
                        public void onFinish()
                        {
                            // A finished animation re-enables only scrolling.
                            map.getUiSettings().setScrollGesturesEnabled(true);
                        }
                    });
                }
                else
                {
                    // Jumps without animation and leaves gesture settings untouched.
                    map.moveCamera(update);
                }
            }
        });
    }

    @Override
    public void animateCamera(final double latitude, final double longitude, final float zoom)
    {
        // Animated, so scrolling is locked until the move ends.
        moveCameraUpdate(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom), true);
    }

    @Override
    public void setZoomControls(final boolean zoomControls, final boolean compass, final boolean myLocationButton)
    {
        runWhenReady(new MapAction()
        {
            @Override
            public void apply(GoogleMap map)
            {
                // These three flags affect only on-screen controls; gestures are set in
                // setUiSettings.
                map.getUiSettings().setZoomControlsEnabled(zoomControls);
                map.getUiSettings().setCompassEnabled(compass);
                map.getUiSettings().setMyLocationButtonEnabled(myLocationButton);
            }
        });
    }

    @Override
    public void setUiSettings(final boolean zoomGestures, final boolean rotateGestures, final boolean scrollGestures, final boolean tiltGestures)
    {
        runWhenReady(new MapAction()
        {
            @Override
            public void apply(GoogleMap map)
            {
                map.getUiSettings().setZoomGesturesEnabled(zoomGestures);
                map.getUiSettings().setRotateGesturesEnabled(rotateGestures);
                map.getUiSettings().setScrollGesturesEnabled(scrollGestures);
                map.getUiSettings().setTiltGesturesEnabled(tiltGestures);
            }
        });
    }

    @Override
    public com.google.android.gms.maps.MapView getView()
    {
        // The view itself is the Google MapView handed to layouts.
        return this;
    }

    @Override
    public void setMyLocationEnabled(final boolean enabled, final boolean myLocationButton)
    {
        runWhenReady(new MapAction()
        {
            @Override
            public void apply(GoogleMap map)
            {
                // Turns the location layer itself on or off; the second flag controls only whether
                // its button is shown.
                map.setMyLocationEnabled(enabled);
                map.getUiSettings().setMyLocationButtonEnabled(myLocationButton);
            }
        });
    }

    @Override
    public void setMapType(final MapElementDescription.MapType mapType)
    {
        runWhenReady(new MapAction()
        {
            @Override
            public void apply(GoogleMap map)
            {
                // Converted when the action runs, so an unmapped value throws inside the queued
                // action.
                map.setMapType(toGoogleMapType(mapType));
            }
        });
    }

    @Override
    public void moveCamera(final double latitude, final double longitude, final float zoom)
    {
        // Same update as animateCamera, but applied instantly.
        moveCameraUpdate(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom), false);
    }

    @Override
    public void setOnCameraChangeListener(final MapOnCameraChangeListener listener)
    {
        // The binding installs a forwarder once the map exists; a later call replaces the previous
        // camera listener on the map.
        runWhenReady(new CameraChangeBinding(this, listener));
    }

    @Override
    public void setOnMyLocationChangeListener(final MapOnMyLocationChangeListener listener)
    {
        runWhenReady(new MapAction()
        {
            @Override
            public void apply(GoogleMap googleMap)
            {
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
                {
                    @Override
                    public void onMyLocationChange(Location location)
                    {
                        // The Location is passed through as the map delivers it.
                        listener.onMyLocationChanged(location);
                    }
                });
            }
        });
    }
}
