/*
 * Describes a map layout element: map type, zoom, pan and user-location flags, start position,
 * toolbar button and items, full-screen buttons, annotations and a file source. Both lists are
 * created in the constructor and are only assigned there, so their getters return those lists,
 * never null, and callers can modify them directly. The file source is set only once; all other
 * fields are plain setters.
 */
package app.map.model;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class MapElementDescription extends LayoutElementDescription {

    // ====================================================
    // ENUMS
    // ====================================================

    public enum MapType {
        /**
         * Map type codes run from 2 to 5 and match the codes of the same names in ToolBarItemType.
         */
        STANDARD(2),
        SATELLITE(3),
        HYBRID(4),
        TERRAIN(5);

        private int _value;

        private MapType(int value) {
            this._value = value;
        }

        /**
         * Any unknown code falls back to TERRAIN, so 0 gives TERRAIN.
         */
        public static MapType fromValue(int value) {
            MapType mapType;

            switch (value) {
                case 2:
                    mapType = STANDARD;
                    break;
                case 3:
                    mapType = SATELLITE;
                    break;
                case 4:
                    mapType = HYBRID;
                    break;
                case 5:
                    mapType = TERRAIN;
                    break;
                default:
                    mapType = TERRAIN;
                    break;
            }
            return mapType;
        }
    }

    public enum ToolBarItemType {
        /**
         * Codes 0 and 1 are toolbar actions; codes 2 to 5 mirror the map types.
         */
        GEOLOCALISATION(0), GO_TO_ORIGIN(1), STANDARD(2), SATELLITE(3), HYBRID(4), TERRAIN(5);
        private int _value;

        private ToolBarItemType(int value) {
            this._value = value;
        }

        public static ToolBarItemType fromValue(int value) {
            // Every branch assigns a value, so the initial null is never returned; unknown codes
            // such as -1 give TERRAIN.
            ToolBarItemType type = null;

            switch (value) {
                case 0:
                    type = GEOLOCALISATION;
                    break;
                case 1:
                    type = GO_TO_ORIGIN;
                    break;
                case 2:
                    type = STANDARD;
                    break;
                case 3:
                    type = SATELLITE;
                    break;
                case 4:
                    type = HYBRID;
                    break;
                case 5:
                    type = TERRAIN;
                    break;
                default:
                    type = TERRAIN;
                    break;
            }
            return type;
        }
    }

    // ====================================================
    // CONSTANTS
    // ====================================================

    private static final long serialVersionUID = 1L;

    // ====================================================
    // MEMBERS
    // ====================================================
    private List<MapAnnotationDescription> _annotations;

    private MapImageButtonDescription _imageButtonFullScreen;
    private MapImageButtonDescription _imageButtonQuitFullScreen;
    private FileSource _fileSource;
    private boolean _isZoomEnabled;
    /**
     * Stays null until setMapType is called.
     */
    private MapType _mapType;
    private boolean _isPanEnabled;
    private boolean _isUserLocationShowed;
    private MapStartPosition _startPosition;
    private MapImageButtonDescription _toolBarImageButton;
    private List<ToolBarItemType> _toolBarItems;

    // ====================================================
    // CONSTRUCTOR
    // ====================================================
    public MapElementDescription() {
        super();
        _toolBarItems = new ArrayList<ToolBarItemType>();
        _annotations = new ArrayList<MapAnnotationDescription>();
    }

    // ====================================================
    // METHODS
    // ====================================================
    public void setFileSource(FileSource fileSource) {
        // The first non-null value wins and later calls are ignored; passing null while the field
        // is unset leaves it free for a later call.
        if (_fileSource == null) {
            _fileSource = fileSource;
        }
    }

    public void setZoomEnabled(boolean isZoomEnabled) {
        _isZoomEnabled = isZoomEnabled;
    }
    // ====================================================
    // GETTERS / SETTERS
    // ====================================================

    public List<MapAnnotationDescription> getAnnotations() {
        return _annotations;
    }

    public MapImageButtonDescription getFullScreenButton() {
        return _imageButtonFullScreen;
    }

    public MapImageButtonDescription getQuitFullScreenButton() {
        return _imageButtonQuitFullScreen;
    }

    public MapType getMapType() {
        return _mapType;
    }

    public MapStartPosition getStartPosition() {
        return _startPosition;
    }

    public MapImageButtonDescription getToolBarButton() {
        return _toolBarImageButton;
    }

    public List<ToolBarItemType> getToolBarItems() {
        return _toolBarItems;
    }

    public boolean isPanEnabled() {
        return _isPanEnabled;
    }

    public boolean isZoomEnabled() {
        return _isZoomEnabled;
    }

    public void setFullScreenButton(MapImageButtonDescription button) {
        _imageButtonFullScreen = button;
    }

    public void setQuitFullScreenButton(MapImageButtonDescription button) {
        _imageButtonQuitFullScreen = button;
    }

    public void setMapType(MapType mapType) {
        _mapType = mapType;
    }

    public void setPanEnabled(boolean isPanEnabled) {
        _isPanEnabled = isPanEnabled;
    }

    public void setUserLocationShowed(boolean isUserLocationShowed) {
        _isUserLocationShowed = isUserLocationShowed;
    }

    public void setStartPosition(MapStartPosition startPosition) {
        _startPosition = startPosition;
    }

    public void setToolBarButton(MapImageButtonDescription button) {
        _toolBarImageButton = button;
    }

    public void addToolBarItem(ToolBarItemType item) {
        // The list accepts duplicates and nulls and keeps insertion order.
        _toolBarItems.add(item);
    }
}
