/*
 * Serializable latitude/longitude pair stored as doubles; both values default to 0 and are set
 * independently without range checks. toString prints both for logging.
 */
package app.map.model;

import java.io.Serializable;

public class MapCoordinatesGPS implements Serializable {

    // ====================================================
    // CONSTANTS
    // ====================================================

    private static final long serialVersionUID = 1L;

    // ====================================================
    // MEMBERS
    // ====================================================

    private double _latitude;
    private double _longitude;

    // ====================================================
    // GETTERS / SETTERS
    // ====================================================

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public void setLatitude(double latitude) {
        _latitude = latitude;
    }

    public void setLongitude(double longitude) {
        _longitude = longitude;
    }

    @Override
    public String toString() {
        return "MapCoordinatesGPS [_latitude=" + _latitude + ", _longitude=" + _longitude + "]";
    }
}
