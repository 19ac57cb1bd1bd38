package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Keeps the installation's GUID in a file of the app's private storage (made on first use), and
 * counts whole days between two dates for the launch and update events.
 */
internal object GuidFileStore {

    fun getGuid(context: Context): String {
        val file = File(context.filesDir, "rat_guid")
        return try {
            file.takeIf { it.exists() }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
                ?: UUID.randomUUID().toString().also { file.writeText(it) }
        } catch (e: Exception) {
            UUID.randomUUID().toString()
        }
    }

    fun daysBetween(from: Date, to: Date): Long =
        TimeUnit.MILLISECONDS.toDays(to.time - from.time)
}
