/*
 * Stores child widget ids in the WidgetContainer table as one string column, while the id list and
 * the child widgets live only in memory and are null after a load until set.
 */
package com.ralvavan.stitch.presentation.entity;

import java.util.List;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A widget holding child widgets; their ids are stored as a JSON array string.
 */
@DatabaseTable(tableName = "WidgetContainer")
public class WidgetContainer extends Widget {
    @DatabaseField(columnName = "widgetIDsString")
    private String widgetIDsString;
    /**
     * Ids parsed from widgetIDsString; setWidgetIDsString leaves this list as it is.
     */
    private List<String> widgetIds;
    /**
     * Child widgets resolved from the ids; nothing here checks that they match widgetIds in count
     * or order.
     */
    private List<Widget> widgets;

    public String getWidgetIDsString() {
        return widgetIDsString;
    }

    public void setWidgetIDsString(String widgetIDsString) {
        this.widgetIDsString = widgetIDsString;
    }

    public List<String> getWidgetIds() {
        return widgetIds;
    }

    public void setWidgetIds(List<String> widgetIds) {
        this.widgetIds = widgetIds;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<Widget> widgets) {
        this.widgets = widgets;
    }
}
