package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;

import app.widget.chain.MarkerWidget;

/**
 * A widget paging through its content.
 */
@DatabaseTable(tableName = "WidgetPager")
public class WidgetPager extends Widget implements MarkerWidget {
}
