/*
 * Serializable value object for one map pin: its GPS position, pin colour, title, subtitle and
 * whether its callout is shown. Every field is a plain getter/setter pair with no validation, and
 * toString includes the nested coordinates through their own toString.
 */
package app.map.model;

import java.io.Serializable;

public class MapAnnotationDescription implements Serializable {

    // ====================================================
    // ENUMS
    // ====================================================

    public enum PinColor {

        /**
         * Pin colours carry the integer codes 0 to 2.
         */
        RED(0),
        VIOLET(1),
        GREEN(2);

        private int _value;

        private PinColor(int value) {
            this._value = value;
        }

        /**
         * Converts a stored integer code; any code outside 0 to 2 falls back to GREEN, so 7 gives
         * GREEN.
         */
        public static PinColor fromValue(int value) {
            PinColor color;

            switch (value) {
                case 0:
                    color = RED;
                    break;
                case 1:
                    color = VIOLET;
                    break;
                case 2:
                    color = GREEN;
                    break;
                default:
                    color = GREEN;
                    break;
            }
            return color;
        }
    }

    // ====================================================
    // CONSTANTS
    // ====================================================

    private static final long serialVersionUID = 1L;

    // ====================================================
    // MEMBERS
    // ====================================================

    private MapCoordinatesGPS _latLng;
    /**
     * Stays null until setPinColor is called; there is no default colour.
     */
    private PinColor _pinColor;
    private boolean _isCallOutShowed;
    private String _title;
    private String _subTitle;

    // ====================================================
    // GETTERS / SETTERS
    // ====================================================

    public MapCoordinatesGPS getLatLng() {
        return _latLng;
    }

    public PinColor getPinColor() {
        return _pinColor;
    }

    public String getSubTitle() {
        return _subTitle;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isCallOutShowed() {
        return _isCallOutShowed;
    }

    public void setLatLng(MapCoordinatesGPS latLng) {
        _latLng = latLng;
    }

    public void setPinColor(PinColor pinColor) {
        _pinColor = pinColor;
    }

    public void setCallOutShowed(boolean isShowCallOut) {
        _isCallOutShowed = isShowCallOut;
    }

    public void setSubTitle(String subTitle) {
        _subTitle = subTitle;
    }

    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public String toString() {
        return "MapAnnotationDescription [_latLng=" + _latLng + ", _pinColor=" + _pinColor + ", _isShowCallOut=" + _isCallOutShowed + ", _title=" + _title + ", _subTitle=" + _subTitle + "]";
    }

}
