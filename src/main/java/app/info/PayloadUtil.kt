package app.info

import android.graphics.Color
import java.security.MessageDigest

/**
 * Helpers for values read from push payloads.
 */
object PayloadUtil {

    /** Colour of a payload colour string such as "#RRGGBB" or "#AARRGGBB"; throws on a bad value. */
    fun parseColor(color: String): Int = Color.parseColor(color)

    /** UTF-8 bytes of a text, as the push SDK hashes them. */
    fun toBytes(text: String): ByteArray = text.toByteArray(Charsets.UTF_8)

    /** Hex SHA-256 of a text: the tracking id of a message without id, from its text or title. */
    fun digest(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(toBytes(text)).joinToString("") { "%02x".format(it) }

    /** The form in which the push SDK caches a registered FCM token. */
    fun hash(token: String): String = digest(token)
}
