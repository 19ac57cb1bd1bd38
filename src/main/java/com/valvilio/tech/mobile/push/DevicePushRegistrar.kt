/*
 * Keeps push-registration state in an app-private SharedPreferences file and decides when the
 * device must be registered again, while subclasses supply the actual registration through
 * registerDevice. initialize must run first, because every cached getter and setter reads the
 * lateinit pnpCache and the other lateinit fields. fetchFcmToken stores the token Firebase returns
 * under "fcm.current_token", which getCurrentToken later reads back. fetchRpCookie installs a
 * listener on PushDeviceTarget. The listener stores the cookie, compares the cached user id and
 * token, and calls registerDevice when they match and no cookie came back. Opt-in status is cached
 * on each check, so later calls can detect a change.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import app.info.PayloadUtil
import app.logging.Logger
import app.notification.RegistrationModel
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * An internal class that communicates with Firebase.
 *
 */
internal abstract class DevicePushRegistrar {

    private val logger = Logger(PushManager::class.java.simpleName)

    /**
     * Defaults to true, and initialize overwrites it only when preferences already hold
     * "is_optimize_reg_requests".
     */
    private var optimizeRegRequests: Boolean = true
    /**
     * Guards fetchFcmToken against overlapping token requests: it is set before the request starts
     * and cleared in onTokenTaskComplete.
     */
    private var fcmRequestInFlight: Boolean = false
    var registrationModel: RegistrationModel? = null

    private lateinit var context: Context
    private lateinit var pnpCache: SharedPreferences
    private lateinit var gcmSenderId: String
    private lateinit var firebaseMessaging: FirebaseMessaging
    private var pnpClientId: String? = null

    /**
     * Checks the opt-in status and caches it for the opt-in/opt-out sync.
     *
     * @return current opt-in status.
     */
    fun areNotificationsEnabled(): Boolean {
        // Every call overwrites the cached status, so hasNotificationStatusChanged compares
        // against the value seen at the previous call.
        val currentAppOptInStatus = NotificationManagerCompat.from(context).areNotificationsEnabled()
        putCachedBoolean("is_previous_notification_enabled", currentAppOptInStatus)
        return currentAppOptInStatus
    }

    /**
     * Fetches the rpCookie from analytics and stores it. When the registration is up-to-date and
     * no rpCookie was found, the device is registered again with the current token.
     */
    fun fetchRpCookie(pushDeviceTarget: PushDeviceTarget) {
        pushDeviceTarget.rpCookieFetchListener = object :
            PushDeviceTarget.RpCookieFetchListener {
            override fun onRpCookieFetched(rpCookie: String?) {
                // The check runs as a Callable submitted to AsyncExecutor; the two lambdas after
                // it log either completion or the thrown error.
                AsyncExecutor.submit(
                    Callable {
                        val currentFcmToken = getCurrentToken()
                        // Stored even when null; in SharedPreferences, putString with a null value
                        // removes the key.
                        putCachedString("rat.last_registered_rp_cookie", rpCookie)

                        // The user id passed here is the same cached value that
                        // isRegistrationUpToDate reads itself, so the result turns on the token
                        // comparison.
                        val registrationUpToDate = isRegistrationUpToDate(
                            getCachedString("fcm.last_registered_user_id"), currentFcmToken,
                            getCachedString("fcm.last_registered_token")
                        )

                        // Re-registers only when the stored token matches the current one (after
                        // optional hashing) and analytics returned no cookie; both listeners are
                        // null.
                        if (registrationUpToDate && rpCookie == null) {
                            registerDevice(currentFcmToken, null, null)
                        }
                    },
                    {
                        logger.debug("Successfully checked device registration")
                    },
                    {
                        logger.errorWithCause(it, "Error while checking registration")
                    }
                )
            }
        }
        pushDeviceTarget.fetchRpCookie()
    }

    /**
     * TextUtils.equals treats two nulls as equal. A null registeredFcmToken never matches, since
     * hashTokenIfEnabled returns a non-null String. Example: with hashing off, a current token
     * "abc" matches a stored "abc".
     */
    fun isRegistrationUpToDate(
        userId: String?,
        currentFcmToken: String,
        registeredFcmToken: String?
    ): Boolean {
        return TextUtils.equals(userId, getCachedString("fcm.last_registered_user_id")) &&
                TextUtils.equals(registeredFcmToken, hashTokenIfEnabled(currentFcmToken))
    }

    /**
     * A missing "rat.is_hash_enabled" reads as false, so the raw token is returned unless hashing
     * was enabled explicitly.
     */
    fun hashTokenIfEnabled(token: String): String {
        return if (getCachedBoolean("rat.is_hash_enabled")) PayloadUtil.hash(token) else token
    }

    /**
     * With hashing enabled, the id comes from "fcm.previous_device_id" (null if never stored);
     * otherwise it is computed by hashToken with SHA-256.
     */
    fun getPreviousDeviceId(registeredFcmToken: String): String? {
        return if (getCachedBoolean("rat.is_hash_enabled")) getCachedString("fcm.previous_device_id")
        else {
            hashToken(registeredFcmToken)
        }
    }

    /**
     * Initialize shared preferences, gcm sender id, and firebase messaging.
     */
    fun initialize(
        context: Context,
        firebaseMessaging: FirebaseMessaging,
        gcmSenderId: String,
        pnpClientId: String
    ) {
        this.context = context
        // The file name is the package name plus ".push", opened in MODE_PRIVATE so only the
        // calling app's user id can read it.
        this.pnpCache = context.getSharedPreferences(
            context.packageName + ".push",
            Context.MODE_PRIVATE
        )
        this.gcmSenderId = gcmSenderId
        this.firebaseMessaging = firebaseMessaging
        this.pnpClientId = pnpClientId
        // Checked with contains because getCachedBoolean defaults to false, which would otherwise
        // turn optimization off on first run.
        if (hasCachedKey("is_optimize_reg_requests")) {
            optimizeRegRequests = getCachedBoolean("is_optimize_reg_requests")
        }
    }

    /**
     * Checks if any notification opt-in status changed.
     *
     * @return true if status has changed.
     */
    fun hasNotificationStatusChanged(): Boolean {
        // On first run the key is absent, so the method returns false without calling
        // areNotificationsEnabled. Otherwise the right side re-caches the current status, so a
        // given change is reported once.
        return hasCachedKey("is_previous_notification_enabled") &&
            getCachedBoolean("is_previous_notification_enabled") != areNotificationsEnabled()
    }

    fun isOptimizeRegRequests(): Boolean = optimizeRegRequests

    fun getCachedBoolean(key: String): Boolean = pnpCache.getBoolean(key, false)

    fun hasCachedKey(key: String): Boolean {
        return pnpCache.contains(key)
    }

    /**
     * Returns an empty string until fetchFcmToken has stored a token.
     */
    @Throws(IOException::class)
    fun getCurrentToken(): String = getCachedString("fcm.current_token") ?: ""

    fun putCachedBoolean(key: String, value: Boolean) {
        pnpCache.edit().putBoolean(key, value).apply()
    }

    fun getCachedString(key: String): String? {
        return pnpCache.getString(key, null)
    }

    fun putCachedString(key: String, value: String?) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getCachedString sees the new value.
        pnpCache.edit()?.putString(key, value)?.apply()
    }

    /**
     * Store the retrieved fcm token for future reference.
     *
     * @param fcmToken
     */
    private fun storeCurrentToken(fcmToken: String) {
        putCachedString("fcm.current_token", fcmToken)
    }

    /**
     * Fetch the FCM token using the Firebase instance. Skipped while a request is still running.
     */
    fun fetchFcmToken() {
        // Calls made while a request is pending return at once and are not queued.
        if (fcmRequestInFlight) {
            return
        }
        fcmRequestInFlight = true

        // The success listener stores the token. The complete listener fires on both success and
        // failure, so the in-flight flag is cleared either way.
        firebaseMessaging.token
            .addOnSuccessListener { token -> storeCurrentToken(token) }
            .addOnCompleteListener { task -> onTokenTaskComplete(task) }
    }

    /**
     * Implemented by subclasses; fetchRpCookie calls it with both listeners null.
     */
    abstract fun registerDevice(
        token: String,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String>?

    /**
     * Post action after task is completed.
     */
    private fun onTokenTaskComplete(task: Task<String>) {
        fcmRequestInFlight = false
    }

    /**
     * Create a hash of the token combined with the pnp client id.
     */
    fun hashToken(registeredFcmToken: String, algo: String = "SHA-256"): String? {
        // Stays null if MessageDigest has no such algorithm, and the caller then gets null.
        var digest: String? = null

        try {
            val hashGenerator = MessageDigest.getInstance(algo)
            // Example: client id "c1" and token "t" give "c1@android:t" before hashing.
            val enhancedToken = "${pnpClientId}@android:$registeredFcmToken"

            val hash = hashGenerator.digest(PayloadUtil.toBytes(enhancedToken))
            // Encoded as URL-safe Base64 without padding or line breaks, so a 32-byte SHA-256
            // digest becomes 43 characters.
            digest = Base64.encodeToString(hash, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
        } catch (ignored: NoSuchAlgorithmException) {
        }

        return digest
    }
}
