/*
 * Describes a marker layout element: a channel ID, a color, a display name and an ordered list of
 * actions for when the marker is left. Fields are filled through the setters and
 * addOnLeaveMarkerAction, then read through the getters.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import androidx.annotation.ColorInt;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a marker LayoutElement.
 */
public class LEMarkerDescription extends LayoutElementDescription {

    /**
     * Serial version constant
     */
    static private final long serialVersionUID = -4862697842468956969L;


    // **********************************************
    // *** FIELDS ***
    // **********************************************

    /**
     * Id of corresponding channel
     */
    private String _channelID;

    /**
     * The color of the marker
     */
    @ColorInt private int _color;

    /**
     * The name of the marker for its view.
     */
    private String _markerName;

    /**
     * The actions triggered when leaving the marker.
     */
    private List<AveActionDescription> _onLeaveMarkerActions;

    // **********************************************
    // *** CONSTRUCTORS ***
    // **********************************************


    /**
     * Constructor.
     */
    public LEMarkerDescription()
    {
        super();
        // Defaults are no channel (null), color 0, an empty name rather than null, and an empty
        // action list; only this constructor assigns the list, so getOnLeaveMarkerActions never
        // returns null.
        _channelID = null;
        _color = 0;
        _markerName = "";

        _onLeaveMarkerActions = new ArrayList<AveActionDescription>();
    }

    // **********************************************
    // *** GETTERS / SETTERS ***
    // **********************************************

    public String getChannelID() {
        return _channelID;
    }

    public int getColor() {
        return _color;
    }

    public String getMarkerName() {
        return _markerName;
    }

    /**
     * Returns the live list, so changes the caller makes to it affect this description.
     */
    public List<AveActionDescription> getOnLeaveMarkerActions() {
        return _onLeaveMarkerActions;
    }

    public void setChannelID(String channelID) {
        _channelID = channelID;
    }

    public void setColor(int color) {
        _color = color;
    }

    public void setMarkerName(String markerName) {
        _markerName = markerName;
    }
    
    /**
     * Appends in call order; the same action may be added more than once and is then kept twice.
     */
    public void addOnLeaveMarkerAction(AveActionDescription action) {
        _onLeaveMarkerActions.add(action);
    }
}
