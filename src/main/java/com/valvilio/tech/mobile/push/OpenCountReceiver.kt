package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Receives the tap on a push notification (before Android 12, see PushEventTracker's
 * createBroadcastIntent): tracks the open as the notify event and opens the app with the
 * message's data as extras.
 */
class OpenCountReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val data: Map<String, String> = intent.getStringExtra(action)?.let {
            Gson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
        } ?: emptyMap()

        PushEventTracker.trackMessageEvent(data, PushEventTracker.getNotifyEvent())

        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data.forEach { (key, value) -> launch.putExtra(key, value) }
            context.startActivity(launch)
        }
    }
}
