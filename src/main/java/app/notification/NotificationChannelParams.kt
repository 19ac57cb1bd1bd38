/*
 * Carries the settings for one notification channel, including lights, a vibration pattern given
 * as a string, and an optional sound.
 */
package app.notification

import android.net.Uri

class NotificationChannelParams(
    val id: String, val name: String, val importance: Int,
    val canBubble: Boolean, val canShowBadge: Boolean, val enableLights: Boolean,
    val lightColor: Int, val enableVibration: Boolean,
    val vibrationPattern: String, val sound: Uri?
)
