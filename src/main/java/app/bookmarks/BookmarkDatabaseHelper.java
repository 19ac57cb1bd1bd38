/*
 * Opens the SQLite file AFbookmarks.db through ORMLite. On first open it creates the Bookmark,
 * BookmarkNote and BookmarkIssue tables, and when the schema version differs from 22 it drops and
 * recreates all three, so an upgrade discards stored rows. A lazily created shared instance and a
 * static DaoWrapper give callers read access to BookmarkIssue rows, and deleteDatabase removes the
 * file only when it exists.
 */
package app.bookmarks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.annotations.oldbookmarks.model.Bookmark;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkNote;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

public class BookmarkDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static BookmarkDatabaseHelper instance = null;
	/**
	 * Static, so once built it is shared by every helper instance and stays bound to the
	 * connection source of whichever helper created it first.
	 */
	private static DaoWrapper<BookmarkIssue, String> bookmarkDao = null;
	public static void deleteDatabase(Context context) {
		if(databaseExists(context)) {
			context.deleteDatabase("AFbookmarks.db");
		}
	}
	
	public static boolean databaseExists(Context context) {
		File databaseFile = context.getDatabasePath("AFbookmarks.db");		
		return databaseFile.exists();
	}
	
	public static BookmarkDatabaseHelper getInstance(Context context) {
		if(instance == null) {			
			instance = new BookmarkDatabaseHelper(context);
		}
		return instance;
	}

	public DaoWrapper<BookmarkIssue, String> getBookmarkDao() {
		if(bookmarkDao == null) {
			bookmarkDao = new DaoWrapper<BookmarkIssue, String>(connectionSource, BookmarkIssue.class);
		}
		return bookmarkDao;
	}

	public BookmarkDatabaseHelper(Context context) {
		// Raising 22 makes the next open call onUpgrade, which empties all three tables.
		super(context, "AFbookmarks.db", null, 22);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		try {
			TableUtils.createTable(connectionSource, Bookmark.class);
			TableUtils.createTable(connectionSource, BookmarkNote.class);
			TableUtils.createTable(connectionSource, BookmarkIssue.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Bookmark.class, true);
			TableUtils.dropTable(connectionSource, BookmarkNote.class, true);
			TableUtils.dropTable(connectionSource, BookmarkIssue.class, true);
			// The one-argument onCreate inherited from OrmLiteSqliteOpenHelper delegates to the
			// two-argument override, recreating the tables just dropped.
			onCreate(database);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
