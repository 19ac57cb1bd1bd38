package payload

/**
 * What a shown rich notification was built from (RichPushNotification stores one per notification
 * id), so that DarkModeReceiver can build it again when the dark mode changes.
 */
data class RichPayload(
    val notificationId: Int,
    val smallIconId: Int,
    val channelId: String?,
    val isDarkMode: Boolean,
    val messageData: Map<String, String>?
)
