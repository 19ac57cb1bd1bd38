/*
 * Wraps one SharedPreferences file that holds login state, login and logout methods and user IDs.
 * Reads go through properties and writes through a chained CacheEditor. A single instance lives in
 * the companion: getOrCreate builds it on first use, and setInstance can replace it or clear it to
 * null.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.content.SharedPreferences

class LocalCache private constructor(context: Context) {
    private val prefs: SharedPreferences

    /**
     * Each setter stages a value on the wrapped editor and returns the same CacheEditor; nothing
     * is persisted until apply, which hands the write to SharedPreferences asynchronously.
     */
    class CacheEditor(private val editor: SharedPreferences.Editor) {

        fun apply() {
            editor.apply()
        }

        fun setLoggedIn(value: Boolean) : CacheEditor {
            editor.putBoolean("isLoggedIn", value)
            return this
        }

        fun setLoginMethod(value: String?) : CacheEditor {
            editor.putString("loginMethod", value)
            return this
        }

        fun setLogoutMethod(value: String?) : CacheEditor {
            editor.putString("logoutMethod", value)
            return this
        }

        fun setBroadcastedUserId(value: String?) : CacheEditor {
            editor.putString("broadcastedUserId", value)
            return this
        }

        fun setEasyId(value: String?) : CacheEditor {
            editor.putString("easyId", value)
            return this
        }
    }

    val userId: String?
        get() {
            // An empty string counts as missing. For example, userId "" with broadcastedUserId
            // "abc" returns "abc", and when both are empty or absent the result is null.
            var value: String? = prefs.getString("userId", "")
            if (value == null || value.isEmpty()) value = prefs.getString("broadcastedUserId", "")
            return if (value == null || value.isEmpty()) null else value
        }

    val easyId: String?
        get() = prefs.getString("easyId", null)

    val isLoggedIn: Boolean
        get() = prefs.getBoolean("isLoggedIn", false)

    val loginMethod: String?
        get() = prefs.getString("loginMethod", null)

    val logoutMethod: String?
        get() = prefs.getString("logoutMethod", null)

    fun edit(): CacheEditor {
        return CacheEditor(prefs.edit())
    }

    companion object {
        private var instance: LocalCache? = null
        /**
         * Only the Context of the call that creates the instance is used; later calls ignore ctx
         * while an instance exists.
         */
        fun getOrCreate(ctx: Context): LocalCache {
            if (getInstance() == null) setInstance(LocalCache(ctx))
            return getInstance()!!
        }

        fun getInstance(): LocalCache? {
            return instance
        }

        fun setInstance(cache: LocalCache?) {
            instance = cache
        }
    }

    init {
        prefs = context.getSharedPreferences("com.valvilio.esd.sdk.analytics.externalInformation", Context.MODE_PRIVATE)
    }
}
