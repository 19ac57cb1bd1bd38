/*
 * Holds the values for a dark mode notification; every field except previousMode may be null.
 */
package darkmode

data class DarkModeContentParam(
    val notificationId: Int?,
    val iconId: Int?,
    val channelId: String?,
    val previousMode: Boolean,
    val messageData: Map<String, String>?
)
