package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Bookmark implementation
 */
@DatabaseTable(tableName = "Bookmark")
public class Bookmark extends BookmarkBase
{
}
