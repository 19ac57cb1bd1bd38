/*
 * Persists string records in one SQLite table that is opened lazily, and serves them as a Buffer.
 * Each public method first calls ensureOpen, which opens the database and creates the table if
 * needed; clear closes the connection and resets it to null so the next call reopens it. Records
 * are appended with add, read from the start with take and deleted from the first row id onward
 * with drop. drop and add hold a lock shared by all instances. When opening fails the database
 * field stays null and the methods return empty or zero results.
 */
package com.valvilio.tech.mobile.analytics

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Schema version 1 with no create or upgrade steps, since ensureOpen creates the table itself.
 */
internal class SqliteStorage(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1),
    Buffer<String> {
    private var database: SQLiteDatabase? = null
    private val logger: AnalyticsFeature
    private fun createTable(tableName: String) {
        logger.debug("Creating table")
        val query =
            "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY, parameters VARCHAR);".format(
                tableName
            )
        database?.execSQL(query)
    }

    /**
     * ensure database is opened and table is created
     */
    private fun ensureOpen() {
        // A null field means never opened, or closed by clear, so the table check also runs again
        // after a reopen.
        if (database == null) {
            database = openDatabase()
            createTable("rakuten_analytics")
        }
    }

    override fun onCreate(sqliteDb: SQLiteDatabase) {
        // no code are taken action in empty database
    }

    override fun onUpgrade(sqliteDb: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // no code are taken action in empty database
    }

    /**
     * Reads the _id of the first row the unordered query returns, or -1 for no cursor, an empty
     * table or a read error.
     */
    private fun getFirstId(): Long {
        val cursor = database?.query("rakuten_analytics", null, null, null, null, null, null)
        var id: Long = -1
        if (cursor == null) {
            return id
        }
        if (cursor.moveToFirst()) {
            try {
                val index = cursor.getColumnIndex("_id")
                if (index >= 0) {
                    id = cursor.getString(index).toLong()
                }
            } catch (ex: Exception) {
                AnalyticsClient.errorHandler?.invoke(
                    AnalyticsException(
                        "An error occurred while deleting payload in database.",
                        ex
                    )
                )
                logger.error(ex, "An error occurred while deleting payload in database.")
            }
        }
        cursor.close()
        return id
    }

    /**
     * One retry: a first SQLException closes any old handle and calls again with retry 1; a second
     * failure is reported and gives null.
     */
    private fun openDatabase(retry: Int = 0): SQLiteDatabase? {
        return try {
            writableDatabase
        } catch (ex: SQLException) {
            database?.close()
            if (retry < 1) openDatabase(1) else {
                AnalyticsClient.errorHandler?.invoke( AnalyticsException("Failed to open database connection", ex))
                logger.warn(ex, "Failed to open database connection")
                null
            }
        }
    }

    override fun drop(maxRecords: Int): Boolean {
        synchronized(Companion.lock) {
            ensureOpen()
            // A negative id means nothing to delete, so the method returns false.
            var id = getFirstId()
            if (id >= 0) {
                var success = true
                // Deletes a run of consecutive ids; first id 10 with maxRecords 3 removes 10, 11
                // and 12.
                val lastId = id + maxRecords
                while (id < lastId) {
                    try {
                        val affected = database?.delete("rakuten_analytics", "_id=$id", null)
                        // A missing id marks the result false but the loop goes on to the next id.
                        if (affected == 0) {
                            logger.debug(
                                "Tried to delete %d rows, but after %d rows no more rows were affected",
                                maxRecords,
                                affected
                            )
                            success = false
                        }
                    } catch (ex: SQLException) {
                        AnalyticsClient.errorHandler?.invoke( AnalyticsException(
                            "Failed to delete all " + maxRecords + " rows in the db",
                            ex
                        ))
                        logger.warn(ex, "failed to delete all %d rows in the db", maxRecords)
                        // An SQLException stops further deletes.
                        break
                    }
                    id++
                }
                return success
            }
        }
        return false
    }

    override fun clear() {
        // Nothing to do when never opened or already closed.
        if (database == null || database?.isOpen == false) {
            return
        }
        close()
        database = null
        logger.debug("Database connection closed")
    }

    override fun add(`object`: String) {
        ensureOpen()
        // Tables at 5000 or more rows take no more records and the new one is lost without a
        // report.
        if (size() >= 5000) {
            return
        }
        synchronized(Companion.lock) {
            val contentValues = ContentValues()
            contentValues.put("parameters", `object`)
            database?.insert("rakuten_analytics", null, contentValues)
        }
    }

    override fun size(): Int {
        ensureOpen()
        // An unopened database counts as empty.
        return when (database) {
            null -> {
                0
            }

            else -> {
                DatabaseUtils.queryNumEntries(database!!, "rakuten_analytics").toInt()
            }
        }
    }

    override fun take(maxRecords: Int): Collection<String> {
        ensureOpen()
        val entries: MutableList<String> = ArrayList()
        val cursor: Cursor =
            database?.query("rakuten_analytics", null, null, null, null, null, null)
                ?: return entries
        val rowCount = DatabaseUtils.queryNumEntries(database!!, "rakuten_analytics")
        if (rowCount > 0) {
            logger.debug("Loaded %d records from db", rowCount)
            val index = cursor.getColumnIndex("parameters")
            // Stops once the cursor reaches position maxRecords minus 1; maxRecords 2 reads
            // positions 0 and 1.
            while (cursor.moveToNext()) {
                entries.add(cursor.getString(index))
                if (cursor.position >= maxRecords - 1) break
            }
        }
        cursor.close()
        return entries
    }

    internal fun getDatabase(): SQLiteDatabase? {
        return database
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares one lock even for different database
         * names.
         */
        private val lock = Any()
    }

    init {
        logger = AnalyticsFeature()
    }
}
