package com.ralvavan.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps one kind of object to and from the rows of a SQLite table.
 */
public interface ISqlMapper<A> {

    A convert(Cursor cursor);

    A create();

    ContentValues createSaveValues(A a);

    String getId(A a);

    String getInternalId(A a);
}
