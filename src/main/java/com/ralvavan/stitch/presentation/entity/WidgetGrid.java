/*
 * Adds grid columns to the shared widget columns in the WidgetGrid table: a label, an auto-fill
 * flag, a minimum element count and a see-all flag. Its getLabel overrides Widget's, so interface
 * callers get this label column rather than reference.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A grid widget, optionally filled automatically, with a minimum number of elements.
 */
@DatabaseTable(tableName = "WidgetGrid")
public class WidgetGrid extends Widget {
    @DatabaseField(columnName = "label")
    private String label;
    @DatabaseField(columnName = "autoFill")
    private boolean autoFill;
    /**
     * A plain int column with no range check, so it is 0 when unset and a negative value is stored
     * as given.
     */
    @DatabaseField(columnName = "minNumberOfElements")
    private int minNumberOfElements;
    @DatabaseField(columnName = "hasSeeAllButton")
    private boolean hasSeeAllButton;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isAutoFill() {
        return autoFill;
    }

    public void setAutoFill(boolean autoFill) {
        this.autoFill = autoFill;
    }

    public int getMinNumberOfElements() {
        return minNumberOfElements;
    }

    public void setMinNumberOfElements(int minNumberOfElements) {
        this.minNumberOfElements = minNumberOfElements;
    }

    /**
     * The getter has the same name as the field, without an "is" or "get" prefix.
     */
    public boolean hasSeeAllButton() {
        return hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        this.hasSeeAllButton = hasSeeAllButton;
    }
}
