/*
 * Connects a MapOnCameraChangeListener to the map as a MapAction. When applied to the ready
 * GoogleMap, it installs a forwarder that reads this binding's view and listener on each callback.
 */
package app.map;

import com.ralvavan.dp.reader.layoutelements.map.MapOnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap;

class CameraChangeBinding implements GoogleMapView.MapAction
{
    final MapOnCameraChangeListener listener;
    final GoogleMapView googleMapView;

    CameraChangeBinding(GoogleMapView googleMapView, MapOnCameraChangeListener listener)
    {
        this.googleMapView = googleMapView;
        this.listener = listener;
    }

    @Override
    public void apply(GoogleMap map)
    {
        map.setOnCameraChangeListener(new CameraChangeForwarder(this));
    }
}
