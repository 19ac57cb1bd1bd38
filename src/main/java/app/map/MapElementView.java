/*
 * Declares the map widget operations that MapLayoutElement relies on, so the element can drive
 * camera, map type, markers, location display, listeners and lifecycle through one type;
 * GoogleMapView supplies them. MapLayoutElement calls onCreate before initialize, then forwards
 * onResume, onPause and onDestroy.
 */
package app.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.map.MapCameraPosition;
import com.ralvavan.dp.reader.layoutelements.map.MapOnCameraChangeListener;
import com.ralvavan.dp.reader.layoutelements.map.MapOnMyLocationChangeListener;

import app.map.model.MapAnnotationDescription.PinColor;
import app.map.model.MapElementDescription.MapType;

public interface MapElementView {
	public void setOnCameraChangeListener(MapOnCameraChangeListener listener);
	/**
	 * MapLayoutElement uses this for initial and restored positions, and uses animateCamera only
	 * for the go-to-origin button.
	 */
	public void moveCamera(final double lat, final double lng, final float zoom);
	public void setMapType(final MapType mapType);
	public void onPause();
	public void onDestroy();
	public void animateCamera(double lat, double lng, float zoom);
	public boolean isMyLocationEnabled();
	/**
	 * MapLayoutElement always passes false for myLocationButton.
	 */
	public void setMyLocationEnabled(final boolean enabled, final boolean myLocationButton);
	public void setZoomControls(boolean enabled, boolean zoomContols, boolean zoomGestures);
	public void setUiSettings(final boolean zoomControl, final boolean compass, final boolean scrollGestures, final boolean rotateGestures);
	public void onCreate(final Bundle savedInstanceState);
	public void initialize(final Context context);
	public void onResume();
	public MapCameraPosition getCameraPosition();
	public void setOnMyLocationChangeListener(MapOnMyLocationChangeListener listener);
	public void addMarker(final double lat, final double lng, final String title, final String message, final PinColor pinColor);
	public View getView();
	public void clearMarkers();
}
