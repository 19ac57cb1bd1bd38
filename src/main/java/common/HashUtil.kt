package common

import java.security.MessageDigest

/**
 * Hashes the device identifier that the analytics SDK sends (as hex of its SHA-1 digest).
 */
object HashUtil {

    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-1").digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
