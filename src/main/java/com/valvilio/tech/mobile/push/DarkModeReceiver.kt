package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.info.ContextExtension.isDarkMode

/**
 * Registered by PnpChannelMessagingService for configuration changes: rich notifications shown
 * in the other mode are built again, so that their colors and media follow the dark mode.
 */
internal class DarkModeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val darkMode = context.isDarkMode()
        RichPushNotification.getRichPayloadMap().values.toList()
            .filter { it.isDarkMode != darkMode }
            .forEach { payload ->
                RichPushNotification(context, payload.notificationId).apply {
                    setSmallIconId(payload.smallIconId)
                }.showRichPushNotification(payload.messageData, payload.channelId)
            }
    }
}
