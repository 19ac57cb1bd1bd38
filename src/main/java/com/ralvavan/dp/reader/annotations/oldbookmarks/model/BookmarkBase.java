/*
 * Shared ORMLite column mapping for bookmarks and bookmark notes: each row holds article and page
 * ids, a title, article and page names, and a link to its BookmarkIssue row. Sorting and equality
 * both go by article id first, then page id.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Objects;

/**
 * Base class for bookmark and bookmark note
 */
public abstract class BookmarkBase implements Comparable<BookmarkBase>
{

    /**
     * Generated by the database on insert, so it is null on an object that has not been saved yet.
     */
    @DatabaseField(generatedId = true, columnName = "bookmarkId")
    protected Long _bookmarkId;

    @DatabaseField(columnName = "articleId", index = true)
    protected Integer _articleId = 0;

    @DatabaseField(columnName = "pageId", index = true)
    protected Integer _pageId = 0;

    @DatabaseField(columnName = "title")
    protected String _title = "";

    @DatabaseField(columnName = "articleName", index = true)
    private String _articleName = "";

    @DatabaseField(columnName = "pageName", index = true)
    private String _pageName = "";

    /**
     * Only the IssueId column is stored here, and foreignAutoRefresh loads the rest of the issue
     * whenever a bookmark is read.
     */
    @DatabaseField(foreign = true, columnName = "IssueId", foreignAutoRefresh = true)
    protected BookmarkIssue _bookmarkIssue;

    public int getArticleId()
    {
        return _articleId;
    }

    public int getPageId()
    {
        return _pageId;
    }

    public String getTitle()
    {
        return _title;
    }

    /**
     * Example: (article 3, page 7) against (3, 9) compares pages and gives a negative result,
     * while (2, 9) against (3, 1) gives a negative result because article 2 is lower.
     */
    @Override
    public int compareTo(BookmarkBase another)
    {
        if (Objects.equals(_articleId, another._articleId))
        {
            return _pageId.compareTo(another._pageId);
        }
        return _articleId.compareTo(another._articleId);
    }

    /**
     * Two bookmarks with the same article and page are equal even if their ids, titles or issues
     * differ.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        if (o instanceof BookmarkBase)
        {
            BookmarkBase that = (BookmarkBase) o;
            return Objects.equals(_articleId, that._articleId) && Objects.equals(_pageId, that._pageId);
        }
        return false;
    }
}
