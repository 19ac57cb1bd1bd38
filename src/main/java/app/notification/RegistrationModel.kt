/*
 * Serializable record of the tokens, client credentials and optional options map used for push
 * registration.
 */
package app.notification

import java.io.Serializable

data class RegistrationModel(
    val accessToken: String,
    val pnpClientIdentifier: String,
    val pnpClientSecret: String,
    val userIdentifier: String?,
    val deviceToken: String,
    val options: Map<String, Any>?
) : Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps the serialized version explicit.
         */
        private const val serialVersionUID: Long = 21
    }
}
