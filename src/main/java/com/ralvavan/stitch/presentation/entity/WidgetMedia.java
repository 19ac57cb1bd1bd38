/*
 * Adds two ORMLite-mapped flags of the WidgetMedia table to what WidgetBanner stores: whether the
 * media may be cached and whether the user may interact with it. Both read false until set or
 * loaded.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner that shows media, which may be cached and may take user interaction.
 */
@DatabaseTable(tableName = "WidgetMedia")
public class WidgetMedia extends WidgetBanner {
    @DatabaseField(columnName = "cacheEnable")
    private boolean cacheEnable;
    @DatabaseField(columnName = "userInteractionEnable")
    private boolean userInteractionEnable;

    public boolean isCacheEnable() {
        return cacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

    public boolean isUserInteractionEnable() {
        return userInteractionEnable;
    }

    public void setUserInteractionEnable(boolean userInteractionEnable) {
        this.userInteractionEnable = userInteractionEnable;
    }
}
