/*
 * An immutable row model holding a key, a value, a view-type int that the adapter passes to its
 * holder factory, and an optional theme and meta object.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import appsupport.HashUtils;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

public class ListItem<T> {
    private String key;
    private T value;
    private int type;
    private UserInterfaceService.Theme theme;
    private ItemMeta<T> meta;

    public interface ItemMeta<T> {

    }

    @Override
    public boolean equals(Object obj) {
        ListItem listItem = (ListItem) obj;
        boolean propertiesOk = (key != null ? key.equals(listItem.getKey()) : listItem.getKey() == null) && type
                == listItem.getType();

        if (value != null && listItem.getValue() != null) {
            propertiesOk = propertiesOk && value.hashCode() == listItem.getValue().hashCode();
        }
        return propertiesOk;
    }

    public ListItem(String key, T value, int type) {
        this(key, value, type, null);
    }

    public ListItem(String key, T value, int type, UserInterfaceService.Theme theme) {
        this(key, value, type, theme, null);
    }

    public ListItem(String key, T value, int type, UserInterfaceService.Theme theme, ItemMeta<T> meta) {
        this.key = key;
        this.value = value;
        this.type = type;
        this.theme = theme;
        this.meta = meta;
    }

    public UserInterfaceService.Theme getTheme() {
        return theme;
    }

    public T getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Built from type, key and value through HashUtils.hashOf.
        return HashUtils.hashOf(type, key, value);
    }
}
