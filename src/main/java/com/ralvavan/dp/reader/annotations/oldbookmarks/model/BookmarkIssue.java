/*
 * An issue row keyed by a string IssueId; ORMLite eagerly fills its two collections with the
 * Bookmark and BookmarkNote rows whose IssueId column points at it, so both getters return that
 * issue's annotations already loaded.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "BookmarkIssue")
public class BookmarkIssue
{
    /**
     * With id = true, the key is supplied by the code rather than generated on insert.
     */
    @DatabaseField(id = true, columnName = "IssueId")
    private String _issueId;

    @ForeignCollectionField(eager = true, columnName = "bookmarks")
    private ForeignCollection<Bookmark> bookmarks;

    @ForeignCollectionField(eager = true, columnName = "bookmarkNotes")
    private ForeignCollection<BookmarkNote> bookmarkNotes;

    public ForeignCollection<BookmarkNote> getBookmarkNotes()
    {
        return bookmarkNotes;
    }

    public ForeignCollection<Bookmark> getBookmarks()
    {
        return bookmarks;
    }

    public String getIssueId()
    {
        return _issueId;
    }

}
