/*
 * Stores a widget's rich text as the text column of the WidgetRichText table, kept as given and
 * null until set.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A widget showing rich text.
 */
@DatabaseTable(tableName = "WidgetRichText")
public class WidgetRichText extends Widget {
    @DatabaseField(columnName = "text")
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
