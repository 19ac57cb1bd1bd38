/*
 * Maps a stitch page to the ORMLite "Stitch" table through its annotated fields, with stitchId as
 * the primary key. The widget list is not a column, so it is null after a load until setWidgets is
 * called.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

import java.util.List;

/**
 * A stitch page as stored and shown: one row per key and locale, holding its widgets.
 */
@DatabaseTable(tableName = "Stitch")
public class Stitch {
    @DatabaseField(id = true, columnName = "stitchId")
    private String stitchId;
    @DatabaseField(columnName = "key")
    private String key;
    @DatabaseField(columnName = "locale")
    private String locale;
    @DatabaseField(columnName = "displayName")
    private String displayName;
    @DatabaseField(columnName = "hasLocalisationsSwitch")
    private boolean hasLocalisationsSwitch;
    @DatabaseField(columnName = "isDefault")
    private boolean isDefault;
    private List<Widget> widgets;

    public Stitch() {
    }

    public String getStitchId() {
        return stitchId;
    }

    public void setStitchId(String stitchId) {
        this.stitchId = stitchId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean getHasLocalisationsSwitch() {
        return hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean hasLocalisationsSwitch) {
        this.hasLocalisationsSwitch = hasLocalisationsSwitch;
    }

    /**
     * Reads the isDefault column; the getter and setter drop the "is" prefix.
     */
    public boolean getDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<Widget> widgets) {
        this.widgets = widgets;
    }

    /** The stitch's own widget list, so that removing from it removes from the stitch. */
    @SuppressWarnings("unchecked")
    public List<StitchWidgetInterface> getWidgetsInterfaces() {
        // Returns null when no widgets were set, and the raw cast copies nothing, so both lists
        // are the same object.
        return (List) widgets;
    }
}
