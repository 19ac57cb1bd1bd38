package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A widget drawn by native code.
 */
@DatabaseTable(tableName = "WidgetNative")
public class WidgetNative extends Widget {
}
