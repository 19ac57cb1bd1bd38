/*
 * Serializable starting view for a map: centre coordinates, a latitudinal and a longitudinal
 * extent, and an integer zoom. The setters store values unchecked, and toString prints all four
 * fields.
 */
package app.map.model;

import java.io.Serializable;

public class MapStartPosition implements Serializable {

    // ====================================================
    // CONSTANTS
    // ====================================================

    private static final long serialVersionUID = 1L;

    // ====================================================
    // MEMBERS
    // ====================================================

    private MapCoordinatesGPS _latLng;
    private double _latitudinalMeters;
    private double _longitudinalMeters;
    /**
     * Defaults to 0 until setZoom is called.
     */
    private int _zoom;

    // ====================================================
    // GETTERS / SETTERS
    // ====================================================

    public MapCoordinatesGPS getLatLng() {
        return _latLng;
    }

    public int getZoom() {
        return _zoom;
    }

    public void setLatLng(MapCoordinatesGPS latLng) {
        _latLng = latLng;
    }

    public void setLatitudinalMeters(double latitudinalMeters) {
        _latitudinalMeters = latitudinalMeters;
    }

    public void setLongitudinalMeters(double longitudinalMeters) {
        _longitudinalMeters = longitudinalMeters;
    }

    public void setZoom(int zoom) {
        _zoom = zoom;
    }

    @Override
    public String toString() {
        return "MapStartPosition [_latLng=" + _latLng + ", _latitudinalMeters=" + _latitudinalMeters + ", _longitudinalMeters=" + _longitudinalMeters + ", _zoom=" + _zoom + "]";
    }
}
