/*
 * Builds analytics events for push traffic. It derives a tracking id from a message payload, adds
 * the request id for received events and sends the event. It also creates the broadcast
 * PendingIntent that counts notification opens, and sends registration events. Event names are
 * private constants exposed through getters, so callers pass them back in as eventType.
 */
package com.valvilio.tech.mobile.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.push.model.richcomponent.Template
import app.info.PayloadUtil

object PushEventTracker {
    private const val receivedEvent = "_rem_push_received"
    private const val notifyEvent = "_rem_push_notify"
    private const val trackingIdKey = "tracking_id"
    private const val requestIdKey = "push_request_id"
    private const val autoRegisterEvent = "_rem_push_auto_register"
    private const val autoUnregisterEvent = "_rem_push_auto_unregister"
    private const val deviceIdKey = "deviceId"
    private const val pnpClientIdKey = "pnpClientId"

    private fun trackEvent(data: Map<String, String>, eventType: String?, trackingId: String?) {
        val params: HashMap<String, String?> = HashMap()
        params[trackingIdKey] = trackingId
        // Only received events carry the request id parsed from the payload.
        if (eventType == receivedEvent) {
            params[requestIdKey] = AsyncExecutor.parseRequestId(data)
        }
        // Any other event type, null included, is sent under the notify name.
        val eventName = when (eventType) {
            receivedEvent -> receivedEvent
            else -> notifyEvent
        }
        @Suppress("UNCHECKED_CAST")
        Event(eventName, params as Map<String, Any>).send()
    }

    fun createBroadcastIntent(
        context: Context?,
        actionName: String,
        notificationId: String?,
        messageData: Map<String, String>?
    ): PendingIntent {
        val intent = Intent(context, OpenCountReceiver::class.java)
        intent.action = actionName
        // Extras are keyed by the action name, so the receiver must read them back with the same
        // action string; the payload travels as JSON.
        intent.putExtra(actionName, Gson().toJson(messageData, MutableMap::class.java))
        intent.putExtra(actionName + "notification_id", notificationId)
        // The request code is always 0, so intents are told apart by their action; one with the
        // same action is updated with the newer extras.
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun trackRegistrationEvent(eventType: String, deviceId: String, pnpClientId: String) {
        val params: HashMap<String, String> = HashMap()
        params[deviceIdKey] = deviceId
        params[pnpClientIdKey] = pnpClientId
        Event(eventType, params).send()
    }

    fun trackMessageEvent(data: Map<String, String>, eventType: String?) {
        // Precedence runs rid, then notification_id, then a digest of message, then a digest of
        // title; e.g. {rid: "42", message: "Hi"} gives "rid:42", and with none of these keys the
        // id is null.
        val trackingId = when {
            data["rid"] != null -> "rid:${data["rid"]}"
            data["notification_id"] != null -> "nid:${data["notification_id"]}"
            data["message"] != null -> data["message"]?.let { PayloadUtil.digest(it) }?.let { "msg:$it" }
            else -> data["title"]?.let { PayloadUtil.digest(it) }?.let { "title:$it" }
        }

        trackEvent(data, eventType, trackingId)
    }

    fun trackRichTemplateEvent(data: Map<String, String>, eventType: String?) {
        // Parsed from the "_rich_template" JSON; the banner is read only when neither rid nor
        // notification_id is present.
        val template = Gson().fromJson(data["_rich_template"], Template::class.java)
        val trackingId = when {
            data["rid"] != null -> "rid:${data["rid"]}"
            data["notification_id"] != null -> "nid:${data["notification_id"]}"
            else -> {
                val banner = template.banner
                // text02 takes the message's "msg:" prefix and text01 the title's "title:" prefix,
                // matching the ids from trackMessageEvent.
                when {
                    banner?.text02?.content != null ->
                        banner?.text02?.content?.let { PayloadUtil.digest(it) }?.let { "msg:$it" }
                    else ->
                        banner?.text01?.content?.let { PayloadUtil.digest(it) }?.let { "title:$it" }
                }
            }
        }

        trackEvent(data, eventType, trackingId)
    }

    fun getReceivedEvent(): String = receivedEvent

    fun getNotifyEvent(): String = notifyEvent

    fun getAutoRegisterEvent(): String = autoRegisterEvent

    fun getAutoUnregisterEvent(): String = autoUnregisterEvent
}
