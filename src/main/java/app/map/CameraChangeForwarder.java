/*
 * Relays each GoogleMap camera change to the bound listener. It passes the view's own converted
 * MapCameraPosition, which carries the map type, instead of the raw CameraPosition argument.
 */
package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeForwarder implements GoogleMap.OnCameraChangeListener
{
    final CameraChangeBinding binding;

    CameraChangeForwarder(CameraChangeBinding binding)
    {
        this.binding = binding;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        binding.listener.onCameraChanged(binding.googleMapView.getCameraPosition());
    }
}
