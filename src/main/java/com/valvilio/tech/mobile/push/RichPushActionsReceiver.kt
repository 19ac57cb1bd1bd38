package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Receives the taps on a rich notification's media and buttons before Android 12. The action is
 * the part's action name, the action type and the notification id; its extra holds the message
 * data, and a link's uri is under the action name followed by "uri". The open is tracked, a link
 * is opened, launch_app starts the app, and any tap but open_count closes the notification.
 */
class RichPushActionsReceiver : BroadcastReceiver() {

    private val actionTypes = listOf(
        RichPushNotification.ACTION_TYPE_LAUNCH_APP,
        RichPushNotification.ACTION_TYPE_LINK,
        RichPushNotification.ACTION_TYPE_OPEN_COUNT,
        RichPushNotification.ACTION_TYPE_NO_ACTION,
        RichPushNotification.ACTION_TYPE_CALLBACK
    )

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val type = actionTypes.firstOrNull { action.contains(it) } ?: return
        val notificationId = action.substringAfterLast(type)
        RichPushComponentUtil.trackPushOpenCountEvent(context, intent, notificationId)
        when (type) {
            RichPushNotification.ACTION_TYPE_LINK -> intent.getStringExtra("${action}uri")?.let {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            RichPushNotification.ACTION_TYPE_LAUNCH_APP ->
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                    context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
        }
        if (type != RichPushNotification.ACTION_TYPE_OPEN_COUNT) {
            RichPushComponentUtil.cancelNotification(
                context, RichPushComponentUtil.parseNotificationId(notificationId)
            )
        }
    }
}
