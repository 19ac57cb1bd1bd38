/*
 * Models a drag-and-drop activity: question text, score bounds, source items and target zones as
 * id-to-string maps, and a two-level table of ZoneAction outcomes keyed first by zone id, then by
 * element id. Builders fill the table through addActionZone, which hands each entry to the inner
 * ActionZonesMap. Each ZoneAction records how one drag item fares on one zone: its criterion type,
 * score, correctness, highlight and follow-up actions. ActionZonesMap and ZoneAction are inner
 * classes, so each instance belongs to one DragDropDescription, and the map's constructor also
 * creates the outer class's two id maps.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DragDropDescription extends LayoutElementDescription {

    /**
     * Enum to define what kind of criteria is used to validate or invalidate a
     * zone
     */
    public enum ZoneType {
        /**
         * Means we cannot determine the type of criteria
         */
        UNDEFINED(-1),

        /**
         * Means a hover will be used as criteria
         */
        HOOVER(0),

        /**
         * Means a drop will be used as criteria
         */
        DROP(1);

        private int _value;

        ZoneType(int value) {
            this._value = value;
        }

        /**
         * Get Enum by integer value.
         *
         * @param value integer value
         * @return Enum value
         */
        public static ZoneType fromValue(int value) {
            // Only 0 and 1 have constants of their own; any other input, such as -1 or 2, falls to
            // UNDEFINED, so an unknown stored code never throws.
            switch (value) {
                case 0:
                    return ZoneType.HOOVER;

                case 1:
                    return ZoneType.DROP;

                default:
                    return ZoneType.UNDEFINED;
            }
        }
    }

    public class ZoneAction {

        /**
         * Stays null until set; nothing ties it to the keys passed to addActionZone, so callers
         * keep the two consistent.
         */
        private String dragItemId = null;

        private String zoneId = null;

        private float score;

        /**
         * dragItemName and zoneName have setters but no getters; toString is their only reader.
         */
        private String dragItemName;

        private String zoneName;

        private boolean correct;

        private boolean highlight;

        private int highlightColor;

        /**
         * Starts as UNDEFINED; HOOVER or DROP says whether hovering or dropping is the criterion
         * for this outcome.
         */
        private ZoneType type;

        private List<AveActionDescription> actions;

        /**
         * Defaults are an undefined criterion, score 0, not correct and no highlight; the action
         * list is created here and only ever refilled afterwards, so getActions never returns
         * null.
         */
        public ZoneAction() {
            setType(ZoneType.UNDEFINED);
            setScore(0);
            setCorrect(false);
            setHighlight(false);
            // Color.parseColor reads the #AARRGGBB form, so the default highlight colour is opaque
            // yellow.
            setHighlightColor(Color.parseColor("#FFFFFF00"));
            actions = new ArrayList<AveActionDescription>();
        }


        public String getZoneId() {
            return zoneId;
        }

        public List<AveActionDescription> getActions() {
            return actions;
        }

        /**
         * Copies the elements into the existing list instead of keeping the argument, so a list
         * obtained earlier from getActions sees the new contents and later changes to the argument
         * do not reach it. Passing that same list back in clears it before addAll reads it,
         * leaving it empty; a null argument throws NullPointerException.
         */
        public void setActions(List<AveActionDescription> actions) {
            if (this.actions == null) {
                this.actions = new ArrayList<AveActionDescription>(actions);
            } else {
                this.actions.clear();
                this.actions.addAll(actions);
            }
        }

        public String getDragItemId() {
            return dragItemId;
        }


        public int getHighlightColor() {
            return highlightColor;
        }

        public float getScore() {
            return score;
        }

        public ZoneType getType() {
            return type;
        }

        public boolean isHighlight() {
            return highlight;
        }

        public boolean isCorrect() {
            return correct;
        }


        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }


        public void setCorrect(boolean correct) {
            this.correct = correct;
        }

        public void setDragItemId(String dragItemId) {
            this.dragItemId = dragItemId;
        }

        public void setHighlight(boolean highlight) {
            this.highlight = highlight;
        }

        public void setHighlightColor(int highlightColor) {
            this.highlightColor = highlightColor;
        }

        public void setDragItemName(String toName) {
            this.dragItemName = toName;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setZoneName(String toName) {
            this.zoneName = toName;
        }

        public void setType(ZoneType type) {
            this.type = type;
        }

        /**
         * Score and type are not printed.
         */
        @Override
        public String toString() {
            return "DragItemId=" + dragItemId + " (name:" + dragItemName
                + "), " + "Zone=" + zoneId
                + " (name:" + zoneName + "), "
                + "isCorrect=" + correct + ", hasHighlight=" + highlight
                + " (color:" + highlightColor + ")";
        }
    }

    /**
     * Two-level table from zone id to element id to ZoneAction; each zone's inner map is created
     * on its first put.
     */
    public class ActionZonesMap {

        private HashMap<String, HashMap<String, ZoneAction>> zones = new HashMap<String, HashMap<String, ZoneAction>>();

        public ActionZonesMap() {
            // These assign the enclosing description's fields. The outer initializer for
            // _actionZonesDataMap runs while the outer object is built, and the fields declared
            // after it have no initializers, so these maps survive; giving those fields an
            // initializer would overwrite them. LinkedHashMap keeps ids in insertion order.
            _targetZones = new LinkedHashMap<String, String>();
            _sourceItems = new LinkedHashMap<String, String>();
        }

        /**
         * Creates the zone's inner map on first use, then stores the action under elementId; a
         * later put for the same zone and element replaces the earlier action. Example:
         * put("z1","a",x) then put("z1","b",y) leaves one zone entry holding two actions.
         */
        public void put(String zoneId, String elementId, ZoneAction dragItem) {
            if (zones == null) {
                zones = new HashMap<String, HashMap<String, ZoneAction>>();
            }
            if (!zones.containsKey(zoneId)) {
                zones.put(zoneId, new HashMap<String, ZoneAction>());
            }
            zones.get(zoneId).put(elementId, dragItem);
        }

        /**
         * Returns the live table, so edits made through it change this description.
         */
        public HashMap<String, HashMap<String, ZoneAction>> getZones() {
            return zones;
        }

    }

    /**
     * Built together with the outer instance, which is why the outer constructor has nothing to
     * do.
     */
    private ActionZonesMap _actionZonesDataMap = new ActionZonesMap();

    private Map<String, String> _sourceItems;

    private Map<String, String> _targetZones;

    private float _maxScore;

    private float _minScore;

    private String _question;

    public DragDropDescription() {

    }

    /**
     * Same key rules as ActionZonesMap.put: one action per zone and element pair, and the last
     * call wins.
     */
    public void addActionZone(String zoneId, String elementId, ZoneAction action) {
        _actionZonesDataMap.put(zoneId, elementId, action);
    }

    /**
     * @return the _actionZonesDataMap
     */
    public ActionZonesMap getActionZonesDataMap() {
        return _actionZonesDataMap;
    }

    /**
     * @return the _maxScore
     */
    public float getMaxScore() {
        return _maxScore;
    }


    /**
     * @return the _minScore
     */
    public float getMinScore() {
        return _minScore;
    }


    /**
     * @return the _question
     */
    public String getQuestion() {
        return _question;
    }

    /**
     * @return the _sourceItems
     */
    public Map<String, String> getSourceItems() {
        // An empty insertion-ordered map from construction until setSourceItems replaces it with
        // the caller's map.
        return _sourceItems;
    }

    /**
     * @return the _targetZones
     */
    public Map<String, String> getTargetZones() {
        return _targetZones;
    }

    /**
     * @param maxScore the _maxScore to set
     */
    public void setMaxScore(float maxScore) {
        this._maxScore = maxScore;
    }


    /**
     * @param minScore the _minScore to set
     */
    public void setMinScore(float minScore) {
        this._minScore = minScore;
    }


    /**
     * @param question the _question to set
     */
    public void setQuestion(String question) {
        this._question = question;
    }


    /**
     * @param sourceItems the _sourceItems to set
     */
    public void setSourceItems(Map<String, String> sourceItems) {
        // Stores the caller's map by reference; no copy is made.
        this._sourceItems = sourceItems;
    }


    /**
     * @param targetZones the _targetZones to set
     */
    public void setTargetZones(Map<String, String> targetZones) {
        this._targetZones = targetZones;
    }

}
