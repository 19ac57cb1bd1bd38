package actions;

import app.map.model.MapElementDescription.MapType;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for map actions
 */
public class MapAction extends AveActionDescription {

    private static final long serialVersionUID = 7027707942593814999L;

    /**
     * Latitude and longitude are stored as given, with no range check.
     */
    private double _latitude;

    private double _longitude;

    /**
     * Stays 0 until setZoom is called.
     */
    private float _zoom;

    /**
     * Null until set; callers must handle a missing map type.
     */
    private MapType _mapType;

    /**
     * Class Constructor
     */
    public MapAction() {
        // Type code of this action passed to the base class.
        super(-22);
    }

    /**
     * The Latitude of the map center (target)
     * 
     * @return The Latitude of the map center (target)
     */
    public double getLatitude() {
        return _latitude;
    }

    /**
     * The Longitude of the map center (target)
     * 
     * @return The Longitude of the map center (target)
     */
    public double getLongitude() {
        return _longitude;
    }

    /**
     * Returns the {@link MapType}
     * 
     * @return the _mapType
     */
    public MapType getMapType() {
        return _mapType;
    }

    /**
     * Getter for the zoom factor of the MapView
     * 
     * @return the zoom factor of the MapView
     */
    public float getZoom() {
        return _zoom;
    }

    /**
     * Set the Latitude of the map center (target)
     * 
     * @param latitude The Latitude of the map center (target)
     */
    public void setLatitude(double latitude) {
        this._latitude = latitude;
    }

    /**
     * The Longitude of the map center (target)
     * 
     * @param longitude longitude: The Longitude of the map center (target)
     */
    public void setLongitude(double longitude) {
        this._longitude = longitude;
    }

    /**
     * Sets the {@link MapType}
     * 
     * @param mapType the _mapType to set
     */
    public void setMapType(MapType mapType) {
        this._mapType = mapType;
    }

    /**
     * Setter for the zoom factor to be set in the MapView
     * 
     * @param zoom the zoom factor to be set in the MapView
     */
    public void setZoom(float zoom) {
        this._zoom = zoom;
    }

}
