/*
 * Persists pending tasks, each a URL with a timestamp and an integer id, in the SQLite table
 * tb_waitTask of database com.at.db, and reads them back as PictureCache objects. onCreate creates
 * the table on first open. addTask and insertTask write rows, getAllTasks reads every row oldest
 * first, and deleteTask removes one row by id. The write and delete methods catch exceptions and
 * report failure only as false.
 */
package app.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class WaitTaskDatabase extends SQLiteOpenHelper {

	/**
	 * The order matters: getAllTasks reads by index, 0 for _id, 1 for url and 2 for time_stamps.
	 */
	private static final String[] columns = { "_id", "url",
			"time_stamps" };

	public WaitTaskDatabase(Context context) {
		super(context, "com.at.db", null, 1);
	}

	/**
	 * Returns true whenever delete throws nothing, including when no row has the id.
	 */
	public boolean deleteTask(int id) {
		try {
			getWritableDatabase().delete("tb_waitTask", "_id=?",
					new String[] { Integer.toString(id) });
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public ArrayList<PictureCache> getAllTasks() {
		SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
		Cursor localCursor = null;
		ArrayList<PictureCache> localArrayList = new ArrayList<PictureCache>();
		try {
			localCursor = localSQLiteDatabase.query("tb_waitTask", columns,
					null, null, null, null, "time_stamps ASC");
			if (localCursor != null)
				if (localCursor.getCount() > 0) {
					localCursor.moveToFirst();

					do {
						// The constructor takes url, id, timestamp, which differs from the column
						// order.
						PictureCache localWaitTask = new PictureCache(
								localCursor.getString(1), localCursor.getInt(0),
								localCursor.getLong(2));
						localArrayList.add(localWaitTask);
					} while (localCursor.moveToNext());
					localCursor.close();
				} else {
					localCursor.close();
				}

		} catch (Exception ex) {
			// On an exception in the query or read loop, the rows read so far are returned, so the
			// list can be partial but is never null.
			if (localCursor != null)
				localCursor.close();
		} finally {
			if (localCursor != null)
				localCursor.close();
		}

		return localArrayList;
	}

	public boolean insertTask(PictureCache paramWaitTask) {
		boolean bool = false;

		try {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			String str = "tb_waitTask";
			ContentValues localContentValues = paramWaitTask.toContentValues(0);
			// The row id returned by insert is not examined, so the result reflects only whether
			// an exception was thrown.
			localSQLiteDatabase.insert(str, null,
					localContentValues);
			bool = true;
		} catch (Exception ex) {
		}

		return bool;
	}

	public boolean addTask(String paramString) {
		return insertTask(new PictureCache(paramString));
	}

	@Override
	public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
		paramSQLiteDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS tb_waitTask (time_stamps INTEGER NOT NULL , url TEXT NOT NULL , _id INTEGER PRIMARY KEY );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
			int paramInt1, int paramInt2) {

	}
}
