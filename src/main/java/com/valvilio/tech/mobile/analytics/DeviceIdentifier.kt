/*
 * Gives a device identifier that persists across runs: the constructor loads it once from
 * preferences, or else hashes the Android ID, and writes it back. The companion keeps the single
 * instance, so initialize must run before getIdentifier, which returns null until then.
 */
package com.valvilio.tech.mobile.analytics

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import common.HashUtil
import common.PreferenceStore

/**
 * Responsible to read(from cache when existing or device) and then outputs
 * the stored identifier.
 */
internal open class DeviceIdentifier(context: Context) {

    private val contentResolver: ContentResolver

    // Hashed Android ID, cached in the preferences
    private val identifier: String?

    init {
        contentResolver = context.contentResolver
        identifier = loadIdentifier(context)
    }

    private fun loadIdentifier(context: Context): String? {
        var id = PreferenceStore.getString(
            context,
            "${context.packageName}.rat.identifier",
            "identifier_key",
            null
        )
        // Only a missing cache entry triggers a fresh Android ID read, so a stored value wins on
        // later starts.
        if (id == null) {
            val androidId = readAndroidId()
            if (androidId != null) {
                id = HashUtil.hash(androidId)
            }
        }

        // Stores the value on every construction, including one just read from the cache; a null
        // id is not written.
        id?.also {
            PreferenceStore.putString(
                context,
                "${context.packageName}.rat.identifier",
                "identifier_key",
                it
            )
        }

        return id
    }

    @SuppressLint("HardwareIds") // This is sent hashed
    internal fun readAndroidId(): String? {
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // An empty ID is turned into null so it is never hashed or cached.
        return if (androidId != null && androidId.isEmpty()) {
            null
        } else androidId
    }

    companion object {
        private var instance: DeviceIdentifier? = null

        /**
         * Yields null both with no instance and with an empty stored identifier.
         */
        fun getIdentifier(): String? = getInstance()?.identifier?.let {
            if (it.isEmpty()) null else it
        }

        internal fun getInstance(): DeviceIdentifier? = instance

        internal fun initialize(context: Context) {
            setInstance(DeviceIdentifier(context))
        }

        internal fun setInstance(instance: DeviceIdentifier?) {
            this.instance = instance
        }
    }
}
