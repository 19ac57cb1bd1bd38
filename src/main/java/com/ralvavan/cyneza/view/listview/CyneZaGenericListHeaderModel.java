package com.ralvavan.cyneza.view.listview;

import app.kiosk.catalog.KioskItem;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * What a widget list header shows: the widget id, its title, whether the header is visible, the
 * loaded items (null while none were loaded) and the load error.
 */
public class CyneZaGenericListHeaderModel {

    private final String id;
    private final String title;
    private final boolean headerVisible;
    private final List<KioskItem> items;
    private final ConnectionError error;

    public CyneZaGenericListHeaderModel(String id, String title, boolean headerVisible, List<KioskItem> items, ConnectionError error) {
        this.id = id;
        this.title = title;
        this.headerVisible = headerVisible;
        this.items = items;
        this.error = error;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public List<KioskItem> getItems() {
        return items;
    }

    public ConnectionError getError() {
        return error;
    }
}
