/*
 * Manages Android notification channels. On Android 8 and above, construction makes sure a
 * fallback channel exists and creates the channels described in the app manifest meta-data.
 * resolveChannelId maps a message's requested channel to one that is registered. Channel
 * definitions come from string-array resources whose items are read by position into
 * NotificationChannelParams. Parse failures are logged per channel, so one bad definition does not
 * stop the rest.
 */
package com.valvilio.tech.mobile.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import app.info.PayloadUtil
import app.logging.Logger
import app.notification.NotificationChannelParams

class PnpNotificationChannel(context: Context) {
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val logger = Logger(PnpNotificationChannel::class.java.simpleName)

    companion object {
        private const val FALLBACK_CHANNEL_ID = "FallbackChannelId"
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Checked first so that repeated construction, once per service creation, creates the
            // fallback only when it is absent.
            if (!channelExists(FALLBACK_CHANNEL_ID)) {
                createFallbackChannel()
            }
            createChannelsFromMetadata(context)
        }
    }

    private fun createFallbackChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                FALLBACK_CHANNEL_ID,
                "Default",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            try {
                notificationManager.createNotificationChannel(channel)
            } catch (ex: IllegalStateException) {
                logger.errorWithCause(ex, "Failed to create the fallback channel")
            }
        }
    }

    // Each "push.channel" meta-data entry references a string array of "label:value" channel parameters.
    private fun createChannelsFromMetadata(context: Context) {
        // Reused across meta-data entries and cleared after each one, so values from one array
        // never shift the positions of the next.
        val params = arrayListOf<String>()
        try {
            val app = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = app.metaData
            bundle?.keySet()?.filter {
                it.contains("push.channel")
            }?.forEach {
                context.resources.getStringArray(bundle.getInt(it)).forEach {
                    // Keeps the text after the first colon, so "id:news" becomes "news"; an item
                    // with no colon is kept whole, since indexOf returns -1 and substring starts
                    // at 0.
                    params.add(it.substring(it.indexOf(':') + 1))
                }
                try {
                    createChannel(parseChannelParams(params))
                } catch (ex: java.lang.IllegalArgumentException) {
                    logger.errorWithCause(ex, "Failed to get channel param")
                }
                params.clear()
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            logger.errorWithCause(ex, "Failed to fetch channel properties")
        }
    }

    private fun createChannel(param: NotificationChannelParams) {
        // Definitions with an empty id or name are skipped without logging.
        if (param.id.isNotEmpty() && param.name.isNotEmpty()) {
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(param.id, param.name, NotificationManager.IMPORTANCE_DEFAULT)

                channel.run {
                    enableLights(param.enableLights)
                    lightColor = param.lightColor
                    enableVibration(param.enableVibration)
                    vibrationPattern = parseVibrationPattern(param.vibrationPattern)
                    setShowBadge(param.canShowBadge)
                    // Replaces the default importance given to the constructor with the configured
                    // one.
                    importance = param.importance
                    param.sound?.let { setSound(it, audioAttributes) }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        setAllowBubbles(param.canBubble)
                    }
                }
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    @Throws(IllegalArgumentException::class)
    private fun parseChannelParams(propertyList: List<String>): NotificationChannelParams {
        // Positions are 0 id, 1 name, 2 importance, 3 lights, 4 vibration, 5 badge, 6 light color,
        // 7 bubbles, 8 vibration pattern and 9 sound URI. Flags are true only above zero, so "1"
        // enables and "0" or "-1" disables, and an empty sound field means no custom sound.
        return NotificationChannelParams(
            id = propertyList[0],
            name = propertyList[1],
            importance = propertyList[2].toInt(),
            enableLights = propertyList[3].toInt() > 0,
            enableVibration = propertyList[4].toInt() > 0,
            canShowBadge = propertyList[5].toInt() > 0,
            lightColor = PayloadUtil.parseColor(propertyList[6]),
            canBubble = propertyList[7].toInt() > 0,
            vibrationPattern = propertyList[8],
            sound = if (propertyList[9].isNotEmpty()) Uri.parse(propertyList[9]) else null
        )
    }

    private fun parseVibrationPattern(data: String): LongArray {
        // Whitespace is stripped before splitting, so "0, 250, 500" becomes [0, 250, 500]; an
        // empty string gives an empty pattern.
        return if (data.isEmpty()) longArrayOf() else data.replace("\\s+".toRegex(), "").split(",")
            .map { it.toLong() }.toLongArray()
    }

    /**
     * Returns the message's "_channelId" only when a channel with that id is already registered; a
     * null map, a missing or empty id, or an unknown channel gives the fallback id.
     */
    fun resolveChannelId(messageData: Map<String, String>?): String {
        if (messageData == null) return FALLBACK_CHANNEL_ID
        val customChannelId = messageData["_channelId"]
        return if (!customChannelId.isNullOrEmpty() && channelExists(customChannelId)) {
            customChannelId
        } else {
            FALLBACK_CHANNEL_ID
        }
    }

    private fun channelExists(channelId: String): Boolean {
        return notificationManager.getNotificationChannel(channelId) != null
    }
}
