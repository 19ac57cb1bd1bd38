package common

import android.content.Context

/**
 * Reads and writes single values in a named SharedPreferences file, for the analytics SDK's
 * launch information, device identifier and endpoint.
 */
object PreferenceStore {

    private fun prefs(context: Context, name: String) =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(context: Context, name: String, key: String, defValue: String?): String? =
        prefs(context, name).getString(key, defValue)

    fun putString(context: Context, name: String, key: String, value: String?) =
        prefs(context, name).edit().putString(key, value).apply()

    fun getLong(context: Context, name: String, key: String, defValue: Long): Long =
        prefs(context, name).getLong(key, defValue)

    fun putLong(context: Context, name: String, key: String, value: Long) =
        prefs(context, name).edit().putLong(key, value).apply()

    fun getInt(context: Context, name: String, key: String, defValue: Int): Int =
        prefs(context, name).getInt(key, defValue)

    fun putInt(context: Context, name: String, key: String, value: Int) =
        prefs(context, name).edit().putInt(key, value).apply()
}
