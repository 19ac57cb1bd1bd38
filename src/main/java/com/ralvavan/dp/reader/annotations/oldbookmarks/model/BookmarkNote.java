/*
 * A bookmark row that also stores note text and a date, which defaults to the moment the object is
 * constructed.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Bookmark note implementation
 */
@DatabaseTable(tableName = "BookmarkNote")
public class BookmarkNote extends BookmarkBase
{

    public String getText()
    {
        return _text;
    }

    @DatabaseField(columnName = "text")
    protected String _text;

    @DatabaseField(columnName = "date")
    protected Date _date = new Date();
}
