package com.valvilio.tech.mobile.push

import java.util.concurrent.Future

/**
 * The push SDK's entry point: registers the device's FCM token at the push platform and keeps
 * the registration in step with the app's notification setting. RaePushManager is the RAE
 * implementation; the last one built is the instance that getInstance returns.
 */
abstract class PushManager {

    /** The platform that the registration requests go to. */
    enum class ApiType {
        PushManagerAPITypeRAE
    }

    /** Told whether start() left the device registered (true) or unregistered (false). */
    interface RegistrationCallback {
        fun onRegistrationResult(registered: Boolean)
    }

    /** Asked for a fresh access token when the platform refuses the current one. */
    interface TokenCallback {
        fun refreshToken(completion: ((String) -> Unit)?)
    }

    var registrationCallback2: RegistrationCallback? = null

    var tokenCallback: TokenCallback? = null

    init {
        instance = this
    }

    /** Registers or unregisters the device when the app's notification setting has changed. */
    abstract fun start()

    abstract fun registerDevice(
        token: String,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String>

    companion object {
        private var instance: PushManager? = null

        @JvmStatic
        fun getInstance(): PushManager =
            instance ?: throw IllegalStateException("No PushManager has been created.")
    }
}
