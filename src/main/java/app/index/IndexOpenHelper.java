/*
 * Creates, opens and upgrades the index database file centralizedIndex.db inside the given folder.
 * A fresh database gets its schema from the asset script sql/CentralizedIndexDB.sql. Any version
 * change drops every index object and rebuilds the schema, so indexed data is discarded. Writable
 * connections get foreign key enforcement on each open.
 */
package app.index;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

public class IndexOpenHelper extends SQLiteOpenHelper {
	private Context _context;

	public IndexOpenHelper(Context context, String databasePath) {
		// The application context is used so the helper does not hold onto a shorter-lived
		// context; 42 is the schema version that triggers onUpgrade.
		super(context.getApplicationContext(), databasePath + File.separator + "centralizedIndex.db", null, 42);
		_context = context.getApplicationContext();
	}

	private void createSchema(SQLiteDatabase db) {
		try {
			SqlScriptRunner.executeAssetScript(_context, db, "sql/CentralizedIndexDB.sql");
		} catch (IOException e) {
			// onCreate cannot throw IOException, so a missing or unreadable script surfaces as a
			// RuntimeException.
			throw new RuntimeException(e);
		}

	}

	public void dropSchema(SQLiteDatabase db) {
		// Triggers and views go first, then the tables they refer to.
		db.execSQL("DROP TRIGGER IF EXISTS Text_DELETE");
		db.execSQL("DROP TRIGGER IF EXISTS Indexed_DELETE");
		db.execSQL("DROP TRIGGER IF EXISTS FTSData_INSERT");
		db.execSQL("DROP TRIGGER IF EXISTS FTSData_DELETE");

		db.execSQL("DROP VIEW IF EXISTS FTSData");
		db.execSQL("DROP VIEW IF EXISTS FTSDataView");
		db.execSQL("DROP TABLE IF EXISTS FTSData");
		db.execSQL("DROP TABLE IF EXISTS TextContent");
		db.execSQL("DROP TABLE IF EXISTS Text");
		db.execSQL("DROP TABLE IF EXISTS Page");
		db.execSQL("DROP TABLE IF EXISTS Layout");
		db.execSQL("DROP TABLE IF EXISTS Indexed");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropSchema(db);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createSchema(db);
	}

}
