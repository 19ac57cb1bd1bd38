/*
 * Persists collapse keys to a properties file in the app's no-backup directory, mapping each key
 * to the time in milliseconds when it was first recorded. Every public call reloads the whole
 * file, and setValue and removeExpired write it back in full, so nothing is cached between calls.
 * The message service calls removeExpired first, then hasValue to spot a repeat key, then setValue
 * to record a new one.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import app.logging.Logger
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.Properties
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@SuppressFBWarnings
class CollapseKeyProperties(context: Context) {
    /**
     * Kept under noBackupFilesDir, so the stored keys are excluded from backup.
     */
    private val filePath: String = context.noBackupFilesDir.absolutePath +
            File.separator + COLLAPSE_KEY_FILE_NAME
    private val logger = Logger(CollapseKeyProperties::class.java.simpleName)

    companion object {
        private const val COLLAPSE_KEY_FILE_NAME = "push_collapse_key.properties"
    }

    /**
     * A missing or unreadable file is logged and yields an empty Properties, so callers see that
     * case as no stored keys.
     */
    private fun loadProperties(): Properties {
        val props = Properties()
        try {
            InputStreamReader(FileInputStream(filePath), StandardCharsets.UTF_8).use { reader ->
                props.load(reader)
            }
        } catch (ex: IOException) {
            logger.errorWithCause(ex, "Failed to load properties from internal file")
        }
        return props
    }

    private fun saveProperties(props: Properties) {
        try {
            FileOutputStream(filePath).use { stream ->
                OutputStreamWriter(stream, StandardCharsets.UTF_8).use { writer ->
                    props.store(writer, "")
                }
            }
        } catch (ex: IOException) {
            logger.errorWithCause(ex, "Failed to store properties into internal file")
        }
    }

    fun setValue(collapseKey: String?, value: String?) {
        collapseKey ?: return
        val props = loadProperties()
        // A null value leaves the map unchanged, but the file is still rewritten with its current
        // content.
        value?.let { props.setProperty(collapseKey, it) }
        saveProperties(props)
    }

    // Drops collapse keys whose stored timestamp is 24 hours old or older.
    fun removeExpired() {
        val file = File(filePath)
        // Creating an empty file first keeps the load below from failing and logging before any
        // key has been stored.
        if (!file.exists()) {
            file.createNewFile()
        }
        val props = loadProperties()
        props.stringPropertyNames().forEach {
            try {
                val millis = props.getProperty(it).toLong()
                val hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - millis)
                // Because of abs, timestamps 24 or more hours in the future also count as expired;
                // e.g. a key stored 90,000,000 ms ago gives 25 hours and is removed, while
                // 86,399,999 ms gives 23 hours and stays.
                if (abs(hours) >= 24) {
                    props.remove(it)
                }
            } catch (ex: NumberFormatException) {
                logger.errorWithCause(ex, "Invalid property data to get time in milliseconds")
            }
        }
        saveProperties(props)
    }

    fun hasValue(collapseKey: String?): Boolean {
        collapseKey ?: return false
        val props = loadProperties()
        val value = props.getProperty(collapseKey)
        // A stored empty string counts as absent, the same as a missing key.
        return !value.isNullOrEmpty()
    }

    fun getValue(collapseKey: String?): String? {
        collapseKey ?: return null
        val props = loadProperties()
        return props.getProperty(collapseKey)
    }
}
