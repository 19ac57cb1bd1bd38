/*
 * Holds a list widget's settings as an ORMLite row of the WidgetList table: whether a length limit
 * applies and its value, whether a see-all button is shown, and a label. ORMLite fills the
 * annotated fields directly, so the accessors serve only callers.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A list widget, optionally limited in length.
 */
@DatabaseTable(tableName = "WidgetList")
public class WidgetList extends Widget {
    @DatabaseField(columnName = "hasLimit")
    private boolean hasLimit;
    /**
     * Kept apart from hasLimit and not checked against it here; it reads 0 until set or loaded.
     */
    @DatabaseField(columnName = "limit")
    private int limit;
    @DatabaseField(columnName = "hasSeeAllButton")
    private boolean hasSeeAllButton;
    @DatabaseField(columnName = "label")
    private String label;

    public boolean hasLimit() {
        return hasLimit;
    }

    public void setHasLimit(boolean hasLimit) {
        this.hasLimit = hasLimit;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean hasSeeAllButton() {
        return hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        this.hasSeeAllButton = hasSeeAllButton;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
