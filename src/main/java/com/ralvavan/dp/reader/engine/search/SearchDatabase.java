/*
 * Runs full-text prefix searches over a document's SQLite search database and turns each matching
 * row into a SearchResult. A result carries the mapped section, spread and page, the file paths, a
 * display label and a highlighted snippet. open and close are reference-counted and must be
 * paired, and search needs a prior open.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;

import app.index.ZaveIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class SearchDatabase {
	private Context context;
	private AVEDocument document;

	private SQLiteDatabase database;

	/**
	 * For example, open, open and close leave the connection open; the second close releases it.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	public SearchDatabase(Context context, AVEDocument doc) {
		this.context = context;
		document = doc;
	}

	public void close() {
		if (openCount.decrementAndGet() == 0)
			database.close();
	}
	
	public void open() {
		if (openCount.incrementAndGet() == 1) {
			database = SQLiteDatabase.openDatabase(document.getSearchDbPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if(database != null) {
				// Creates, if absent, an fts4aux table named __terms that exposes term statistics
				// for the PageContent full-text index.
				database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS __terms USING fts4aux(PageContent);");
			}
		}
	} 
	
	/**
	 * Column indexes follow the SELECT in search: 0 ID, 1 ArticleId, 2 LayoutCode, 3 SpreadId, 4
	 * PageId, 5 IndexInPdf, 6 PdfPath, 7 PreviewPath, 9 snippet. The cursor is closed here.
	 */
	protected List<SearchResult> readResults(String fullText, Cursor cursor) {
		SearchResult result;
		List<SearchResult> currentSearchResults = new ArrayList<>();
		while (cursor.moveToNext()) {
			String pageNum = cursor.getString(0);
			result = new SearchResult();
			result.articleId = fullText;
			PagePositionLocation ppl = new PagePositionLocation(null,
					cursor.getInt(1), cursor.getInt(3), cursor.getInt(4));
			// The document converts the stored article, spread and page ids into reader positions.
			PositionLocation newPPl = (PositionLocation) document.getPagePositionLocation(context, ppl);
			result.articleIndex = newPPl.getSectionNumber();
			result.layoutCode = cursor.getString(2);
			result.spreadIndex = newPPl.getSpreadNumber();
			result.pageNumber = newPPl.getPageNumber();
			result.indexInPdf = cursor.getInt(5);
			if (!TextUtils.isEmpty(cursor.getString(6))) {
				result.pdfPath = document.getBasePath() + "/" + cursor.getString(6);
			}
			if (!TextUtils.isEmpty(cursor.getString(7))) {
				result.previewPath = document.getBasePath() + "/" + cursor.getString(7);
			}
			result.snippet = cursor.getString(9);
			// Rows whose page the document cannot resolve are logged and left out of the results.
			if (document.getPage(context, newPPl.getSectionNumber(), newPPl.getSpreadNumber()) != null) {
				result.displayPage = SpreadHelper.getPageLabel(document.getPage(context, newPPl.getSectionNumber(), newPPl.getSpreadNumber()), newPPl.getPageNumber());
				if (TextUtils.isEmpty(result.displayPage)) {
					// When there is no label, the row ID plus one is shown; for example, ID "4" is
					// shown as "5".
					result.displayPage = Integer.toString(Integer.parseInt(pageNum) + 1);
				}
				currentSearchResults.add(result);
			} else {
				Log.d("Debug", "processCursor" + " - aricle: " + result.articleIndex
						+ " spread: " + result.spreadIndex);
			}
		}
		cursor.close();
		return currentSearchResults;
	}

	public List<SearchResult> search(String query) {
		List<SearchResult> list = null;
		ZaveIndex.setSearchQuery(query);
		// Returns null, not an empty list, when the database is closed.
		if (database.isOpen()) {
			// The trailing * makes the FTS MATCH a prefix search, so "cat" also finds "catalog".
			String[] args = { query + "*" };
			// snippet() wraps matched terms in HTML bold and color tags, which SearchItemView
			// renders with Html.fromHtml.
			String SQLQuery = "SELECT ID, ArticleId, LayoutCode, SpreadId, Page.PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, snippet(PageContent,'<b><font color=\"#73cdff\">','</font></b>') FROM Page "+
							"JOIN PageContent ON Page.ID = PageContent.PageId "+
							"AND PageContent MATCH ?";
			Cursor c = database.rawQuery(SQLQuery, args);

			list = readResults(query, c);
		}
		return list;
	}
}
