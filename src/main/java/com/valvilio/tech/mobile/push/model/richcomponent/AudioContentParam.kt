/*
 * Immutable inputs for an audio notification: ids, channel, url, banner and extended templates and
 * message data, all nullable.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

internal data class AudioContentParam(
        val notificationId: Int?,
        val iconId: Int?,
        val channelId: String?,
        val url: String?,
        val banner: Banner?,
        val extended: Extended?,
        val messageData: Map<String, String>?
)
