/*
 * A broadcast receiver object serves only one broadcast, so the players live in the companion and
 * are shared by every receiver, keyed by notification id. Create builds a player and replaces any
 * earlier one for that id. Play and pause look the player up, and delete removes and releases it.
 * Ids with no player are ignored.
 */
package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam

/**
 * Runs the audio of rich notifications: "AudioCreate" prepares a player for a notification,
 * "AudioPlay<id>" and "AudioPause<id>" come from its play button, and "DeleteNotification<id>"
 * (the notification swiped away) releases the player.
 */
class RichPushAudioReceiver : BroadcastReceiver() {

    internal companion object {
        private val players = mutableMapOf<String, RichPushAudioPlayer>()
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        when {
            action == "AudioCreate" -> handleAudioCreate(context, intent)
            // Example: "AudioPlay42" plays the player stored under "42". "AudioCreate" is matched
            // exactly, so it can't collide with these prefixes.
            action.startsWith("AudioPlay") -> players[action.removePrefix("AudioPlay")]?.play()
            action.startsWith("AudioPause") -> players[action.removePrefix("AudioPause")]?.pause()
            // The player is removed before release, so a later play for the same id finds nothing.
            action.startsWith("DeleteNotification") ->
                players.remove(action.removePrefix("DeleteNotification"))?.release()
        }
    }

    internal fun handleAudioCreate(context: Context, intent: Intent) {
        // Gson returns null for a missing extra, and in that case nothing is created.
        val param = Gson().fromJson(
            intent.getStringExtra("AudioContentParam"), AudioContentParam::class.java
        ) ?: return
        val id = param.notificationId?.toString() ?: return
        // When a notification is rebuilt with the same id, the old player is released first, so no
        // two players share one id.
        players.remove(id)?.release()
        // A missing icon id becomes -1. The application context lets the player outlive this
        // receiver.
        val player = RichPushAudioPlayer(
            context.applicationContext, id, intent, param.channelId, param.iconId ?: -1, param.url
        )
        player.bindContent(param)
        // The player is stored only after bindContent has returned.
        players[id] = player
    }
}
