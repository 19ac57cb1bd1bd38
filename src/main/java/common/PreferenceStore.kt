/*
 * Each call opens the named preferences file in private mode and touches one key, so a value is
 * read back only when its get uses the same file name and key as its put. Nothing is held between
 * calls.
 */
package common

import android.content.Context

/**
 * Reads and writes single values in a named SharedPreferences file of the app.
 */
object PreferenceStore {

    /**
     * Gives defaultValue when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    fun getString(context: Context, name: String, key: String, defaultValue: String?): String? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue)

    /**
     * apply() updates memory at once and writes to disk in the background, so a following get
     * already sees the value. A null value removes the key.
     */
    fun putString(context: Context, name: String, key: String, value: String?) =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply()

    fun getLong(context: Context, name: String, key: String, defaultValue: Long): Long =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defaultValue)

    fun putLong(context: Context, name: String, key: String, value: Long) =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply()

    fun getInt(context: Context, name: String, key: String, defaultValue: Int): Int =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultValue)

    fun putInt(context: Context, name: String, key: String, value: Int) =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
}
