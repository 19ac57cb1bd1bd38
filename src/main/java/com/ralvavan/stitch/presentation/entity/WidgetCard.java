/*
 * Stores a label column in the WidgetCard table; its getLabel overrides Widget's, so interface
 * callers get this column rather than reference.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A card widget with a label.
 */
@DatabaseTable(tableName = "WidgetCard")
public class WidgetCard extends Widget {
    @DatabaseField(columnName = "label")
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
