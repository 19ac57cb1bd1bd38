package common

import java.security.MessageDigest

/**
 * Hashes an identifier before it is stored or sent: SHA-256, as lower-case hex.
 */
object HashUtil {

    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
