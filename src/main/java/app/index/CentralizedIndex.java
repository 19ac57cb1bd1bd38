/*
 * Keeps one shared SQLite full-text index of issues, their pages and their page text, and searches
 * it. Callers get the single instance from getInstance, call open before any other method and call
 * close when done. A shared counter makes only the first open fetch the database and only the
 * matching last close release it. Issues are registered in Indexed, then Page and Text rows are
 * added per page, with each Text row's searchable words stored in the TextContent full-text table
 * under the same rowid. Whole issues can also be copied in from a per-issue database, and search
 * joins Text, TextContent and Page to build SearchResult objects.
 */
package app.index;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class CentralizedIndex {

	/**
	 * The single instance, created lazily by getInstance.
	 */
	private static CentralizedIndex _index;

	/**
	 * Null until the first open, so every query method needs open to have run first.
	 */
	private SQLiteDatabase _database;

	/**
	 * Counts open calls not yet matched by close; the database is fetched at 1 and closed at 0.
	 */
	private AtomicInteger _openCount = new AtomicInteger();

	private IndexOpenHelper _helper;

	private CentralizedIndex(Context context, String databasePath) {
		_helper = new IndexOpenHelper(context, databasePath);
	}

	/**
	 * Writes the page's metadata row, then its content row in the full-text table, both in the
	 * caller's transaction.
	 */
	private void insertText(String issueId, String articlePath, String articlePDFPath, int indexInPdf, String rootPath, String content) {
		ContentValues values = new ContentValues();
		values.put("IssueId", issueId);
		values.put("Path", articlePath);
		values.put("PdfPath", articlePDFPath);
		values.put("IndexInPdf", indexInPdf);
		values.put("RootPath", rootPath);
		// The root issue is always the issue being written here; search joins Text to Page on
		// RootIssueId and RootPath.
		values.put("RootIssueId", issueId);

		long id = _database.insert("Text", null, values);

		ContentValues fts4Values = new ContentValues();
		// The content row reuses the Text rowid, which is how search joins Text to TextContent.
		fts4Values.put("rowid", id);
		fts4Values.put("Content", content);

		_database.insert("TextContent", null, fts4Values);
	}

	/**
	 * Looks up the issue, registering it when absent, and returns its Indexed rowid, or -1 when
	 * registering failed, in which case no Page row is written.
	 */
	private long insertPage(String issueId, String articlePath, String previewPath, String titlePath) {
		Cursor issue = queryIndexed(issueId);
		long issueID = -1;
		if (issue != null) {
			if (!issue.moveToFirst()) {
				issueID = addIndexedIssue(issueId);
			} else {
				// Column 0 of queryIndexed is the rowid.
				issueID = issue.getInt(0);
			}
			if (issueID > -1) {
				ContentValues pageValues = new ContentValues();
				pageValues.put("IssueId", issueId);
				pageValues.put("Path", articlePath);
				pageValues.put("PageName", titlePath);
				pageValues.put("PreviewPath", previewPath);
				_database.insert("Page", null, pageValues);
			}
			issue.close();
		}
		return issueID;
	}

	/**
	 * Only the first call's context and path are used; later arguments are ignored.
	 */
	public synchronized static CentralizedIndex getInstance(Context context, String databasePath) {
		if (_index == null) {
			_index = new CentralizedIndex(context, databasePath);
		}

		return _index;
	}

	/**
	 * Turns one row of the search query into a SearchResult, or returns null when an equal result
	 * is already in currentSearchResults.
	 */
	private SearchResult parseSearchResult(Cursor cursor, String toFind, List<SearchResult> currentSearchResults, AVEDocument document) {
		SearchResult searchResult = new SearchResult();

		// RootPath has four slash-separated parts, ArticleId/LayoutCode/SpreadId/PageId; for
		// "3/L1/2/5" this gives article 3, layout "L1", spread 2 and page 5. Any other shape
		// throws.
		String[] rootPathPart = cursor.getString(0).split("/");
		searchResult.setArticleId(toFind);

		searchResult.setArticleIndex(Integer.parseInt(rootPathPart[0]));
		searchResult.setLayoutCode(rootPathPart[1]);
		searchResult.setSpreadIndex(Integer.parseInt(rootPathPart[2]));
		searchResult.setPageNumber(Integer.parseInt(rootPathPart[3]));
		searchResult.setIndexInPdf(cursor.getInt(1));
		searchResult.setPdfPath(cursor.getString(2));

		// A stored preview path is relative, so it is prefixed with the document's base path; with
		// none, the preview is an empty string.
		if (!TextUtils.isEmpty(cursor.getString(3))) {
			searchResult.setPreviewPath(document.getBasePath() + File.separator + cursor.getString(3));
		} else {
			searchResult.setPreviewPath("");
		}

		// Column 5 is the highlighted snippet, column 4 the page name, column 6 the root issue id,
		// following the select list in search.
		searchResult.setSnippet(cursor.getString(5));
		searchResult.setDisplayPage(cursor.getString(4));
		searchResult.setPageLabel(cursor.getString(6));

		// Skip results already present in the current results
		if (currentSearchResults != null && currentSearchResults.contains(searchResult)) {
			return null;
		}
		return searchResult;
	}

	/**
	 * Adds text only for an issue already in Indexed; for an unknown issue nothing is written, but
	 * the transaction still commits.
	 */
	public void addText(String issueID, String articlePath, String articlePDFPath, int indexInPdf,
					String rootPath, String content) {
		if (!TextUtils.isEmpty(issueID)) {
			_database.beginTransaction();
			Cursor issue = null;
			try {
				issue = queryIndexed(issueID);
				if (issue != null && issue.moveToFirst()) {
					insertText(issueID, articlePath, articlePDFPath, indexInPdf, rootPath, content);
				}
				_database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (issue != null) {
					issue.close();
				}
				_database.endTransaction();
			}
		}
	}

	/**
	 * Unlike addText, this registers the issue first when it is not yet indexed.
	 */
	public void addPage(String issueID, String articlePath, String previewPath, String titlePath){
		if(!TextUtils.isEmpty(issueID)){
			_database.beginTransaction();
			try {
				insertPage(issueID, articlePath, previewPath, titlePath);
				_database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_database.endTransaction();
			}
		}
	}

	/**
	 * Writes the page and its text in one transaction, so both are kept or both rolled back; the
	 * text is skipped when the issue could not be registered.
	 */
	public synchronized void addPageWithText(String issueId, String articlePath, String articlePDFPath, int indexInPdf,
											 String previewPath, String titlePath, String rootPath, String content) {
		if (!TextUtils.isEmpty(issueId)) {
			_database.beginTransaction();
			try {
				if (insertPage(issueId, articlePath, previewPath, titlePath) > -1) {
					insertText(issueId, articlePath, articlePDFPath, indexInPdf, rootPath, content);
				}
				_database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_database.endTransaction();
			}
		}

	}

	public synchronized void close() {
		if (_openCount.decrementAndGet() == 0) {
			_database.close();
		}
	}

	/**
	 * Copies a whole issue from a separate index database in one transaction. An id with an
	 * underscore is cut to its second piece, so "pub_123" is stored as "123".
	 */
	public void importIssueIndex(String indexIssueDBPath, String issueId) {
		String[] splitIssueId = issueId.split("_");
		if (splitIssueId.length >= 2) {
			issueId = splitIssueId[1];
		}
		Cursor cursor = queryIndexed(issueId);
		if (cursor == null) {
			return;
		}
		boolean attached = false;
		boolean transactionStarted = false;

		try {
			// Import only issues that are not indexed yet
			if (cursor.getCount() > 1 || cursor.moveToFirst()) {
				return;
			}
			String attachStatement = "attach Database ? as issueDB";

			// Attaching cannot happen inside a transaction in SQLite, so it comes before
			// beginTransaction and detach comes after endTransaction.
			_database.execSQL(attachStatement, new String[] { indexIssueDBPath });
			attached = true;
			_database.beginTransaction();
			transactionStarted = true;

			addIndexedIssue(issueId);

			// One row is enough to read the source Page table's column names.
			Cursor pageSchemaCursor = _database.rawQuery("SELECT * FROM IssueDB.Page LIMIT 0,1", null);

			// When the source lacks PageName, its ID column fills PageName.
			boolean hasPageName = pageSchemaCursor.getColumnIndex("PageName") >= 0;
			pageSchemaCursor.close();

			Cursor textCursor = _database.rawQuery("SELECT * FROM Text", null);
			// Taken before any insert, this count offsets the content rowids below.
			int textCount = textCursor.getCount();
			textCursor.close();


			if (hasPageName) {
				_database.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) SELECT ?"
						+ ", ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PageName, PreviewPath FROM issueDB.Page",
						new Object[] { issueId });
			} else {
				_database.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) SELECT ?"
						+ ", ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ID, PreviewPath FROM issueDB.Page",
						new Object[] { issueId });
			}

			// One Text row per source page, with Path and RootPath both built as
			// ArticleId/LayoutCode/SpreadId/PageId, the shape parseSearchResult splits.
			_database.execSQL("INSERT INTO Text(IssueId, Path, PdfPath, IndexInPdf, RootPath, RootIssueId) SELECT ?"
					+ ", ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PdfPath, IndexInPdf, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ?"
					+ " FROM issueDB.Page", new Object[] { issueId, issueId });

			// Content rowid is the earlier Text count plus the source Page rowid: with 120 Text
			// rows, source page 1 gets 121. This lines up with the Text rows just inserted when
			// existing Text rowids run 1..120 and source rowids start at 1.
			_database.execSQL("INSERT INTO TextContent(rowid, content) SELECT (" + textCount
					+ " + Page.rowid), content FROM issueDB.PageContent JOIN issueDB.Page ON Page.rowid=PageContent.rowid");

			// Marks the issue complete inside the same transaction, so a failed import leaves no
			// Indexed row behind.
			setIndexComplete(issueId, 1);

			_database.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (transactionStarted) {
				_database.endTransaction();
			}
			if (attached) {
				try {
					_database.execSQL("detach Database issueDB");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

	}

	/**
	 * Retrieve all pages referenced by the issue associated with the given ID.
	 * 
	 * @param issueId
	 * @return an empty list if issue not found, list of all page paths otherwise
	 */
	public List<String> getPagePaths(String issueId) {
		// Returns paths in cursor order; an unknown issue gives an empty list.
		List<String> pages = new ArrayList<String>();
		String query = "SELECT Page.Path FROM Page WHERE Page.IssueId=?";
		String[] param = new String[] { issueId };
		Cursor cursor = _database.rawQuery(query, param);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.getCount() > 0 && cursor.moveToNext()) {
					pages.add(cursor.getString(0));
				}
			}
			cursor.close();
		}

		return pages;
	}

	public synchronized List<SearchResult> search(String issueID, String toFind, List<SearchResult> currentSearchResults, AVEDocument document) {
		// Use a Set to avoid duplicates
		Set<SearchResult> searchResults = new TreeSet<SearchResult>();

		// Check if issue is indexed, if not, return nothing
		Cursor issueIndexCursor = queryIndexed(issueID);
		if (issueIndexCursor != null) {
			if (issueIndexCursor.moveToFirst() && issueIndexCursor.getInt(0) > -1) {
				// The inner query matches the prefix form and groups by PreviewPath, keeping one
				// Text row per preview image; the outer query matches the wider form, builds the
				// snippet and orders by preview path.
				String query = "SELECT Text.RootPath, Text.IndexInPdf, Text.PdfPath, Text2.PreviewPath, Text2.PageName," +
						" snippet(TextContent,'<b><font color=\"#73cdff\">','</font></b>'), Text.RootIssueId "
						+ "FROM Text JOIN TextContent ON Text.rowid=TextContent.rowid JOIN"
						+ "(SELECT Page.PreviewPath AS PreviewPath, Page.PageName AS PageName, Text.rowid AS id FROM Text"
						+ " JOIN Page ON Text.RootIssueId=Page.IssueId AND Text.RootPath=Page.Path"
						+ " JOIN TextContent ON Text.rowid=TextContent.rowid"
						+ " WHERE Text.IssueId=? AND TextContent MATCH ? GROUP BY Page.PreviewPath) AS" +
						" Text2 ON Text.rowid=Text2.id"
						+ " WHERE TextContent MATCH ? ORDER BY Text2.PreviewPath";
				// Arguments bind in order: issue id, prefix pattern for the inner MATCH, and the
				// pattern wrapped in asterisks for the outer MATCH.
				String args[] = new String[] { issueID, toFind + "*", "*" + toFind + "*" };
				Cursor cursor = _database.rawQuery(query, args);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						SearchResult searchResult = parseSearchResult(cursor, toFind, currentSearchResults, document);
						if (searchResult != null) {
							searchResults.add(searchResult);
						}
					}
					cursor.close();
				}
			}
			issueIndexCursor.close();
		}
		// The TreeSet drops results its natural ordering ranks equal and returns the rest in that
		// order.
		return new ArrayList<SearchResult>(searchResults);
	}

	/**
	 * Add the issue id to the list of indexed issues.
	 * 
	 * @param issueId
	 * @return the indexed issue rowid if insertion success, -1 otherwise
	 */
	public synchronized long addIndexedIssue(String issueId) {
		ContentValues values = new ContentValues();
		values.put("IndexComplete", 0);
		values.put("IssueId", issueId);

		return _database.insert("Indexed", null, values);
	}

	public synchronized void open() {
		if (_openCount.incrementAndGet() == 1) {
			_database = _helper.getWritableDatabase();
			if (_database != null) {
				// The fts4aux table over TextContent exposes the full-text term list; IF NOT
				// EXISTS keeps this safe to run on each first open.
				_database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS __terms USING fts4aux(TextContent);");
			}
		}
	}

	/**
	 * Update the complete status value of the issue with the given id.
	 * 
	 * @param  issueId
	 * @param completion the new indexation complete status
	 * @return true if update success, false otherwise
	 */
	public synchronized boolean setIndexComplete(String issueId, int completion) {
		ContentValues values = new ContentValues();
		values.put("IndexComplete", completion);
		// True when at least one Indexed row for the issue was updated.
		return _database.update("Indexed", values, "IssueId=?", new String[] { issueId }) > 0;
	}

	public synchronized boolean isOpen() {
		return _database != null && _database.isOpen();
	}

	/**
	 * Delete all information concerning the given issue id.
	 * 
	 * @param issueId
	 *            the id of the indexed issue to delete
	 * @return true if some indexed data matches the given issue id and have been deleted
	 */
	public synchronized boolean removeIssue(String issueId) {
		// Only the issue whose id exactly matches the given text is removed.
		return _database.delete("Indexed", "IssueId=?", new String[] { issueId }) > 0;
	}

	/**
	 * Query the database to find issues with the given id.
	 * 
	 * @param issueId
	 *            the issue id to look for in the database
	 * @return a cursor pointing to an issue fully described if {@code issueId} is found in the database,
	 *         empty {@link Cursor} otherwise
	 */
	public Cursor queryIndexed(String issueId) {
		// The cursor holds rowid, IssueId and IndexComplete; callers must close it.
		return _database.rawQuery("SELECT rowid, IssueId, IndexComplete FROM Indexed WHERE IssueId=?", new String[] { issueId });
	}
	

}
