/*
 * Container widget for subscription offers, stored by ORMLite in the WidgetSubscription table with
 * two flags: whether the subscription is hidden and whether the container is automatic.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A container for subscription offers; automatic when no child widgets are configured.
 */
@DatabaseTable(tableName = "WidgetSubscription")
public class WidgetSubscription extends WidgetContainer {
    @DatabaseField(columnName = "hideSubscription")
    private boolean hideSubscription;
    @DatabaseField(columnName = "automatic")
    private boolean automatic;

    /**
     * Named with get rather than is, unlike isAutomatic, so callers must use this name.
     */
    public boolean getHideSubscription() {
        return hideSubscription;
    }

    public void setHideSubscription(boolean hideSubscription) {
        this.hideSubscription = hideSubscription;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }
}
