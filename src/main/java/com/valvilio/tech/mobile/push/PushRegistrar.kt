/*
 * Registers and unregisters this device's FCM token with a PNP push service, building a PnpClient
 * for one of two backends and keeping what was registered in local cache keys. The public entry
 * points registerDevice, registerAsync, autoRegister and autoUnregister hand their work to
 * AsyncExecutor, whose single worker thread runs the blocking network calls in order. The success
 * handlers then run on the main thread and write the registration state. registerAsync first
 * persists its parameters through RegistrationCache, and autoRegister and autoUnregister later
 * read them back through loadRegisterParams. Cached keys such as the hash of the last registered
 * token decide whether a network call is made at all.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import android.text.TextUtils
import pnp.api.PnpClient
import com.google.firebase.messaging.FirebaseMessaging
import app.info.PayloadUtil
import java.util.concurrent.Future
import app.logging.Logger
import app.notification.MemberType
import app.notification.RegisterDeviceParam
import app.notification.RegistrationModel
import okhttp3.OkHttpClient

internal class PushRegistrar(context: Context,
                             firebaseMessaging: FirebaseMessaging,
                             private val pnpClientId: String,
                             private var pnpClientSecret: String,
                             private var raeDomain: String,
                             private var apicDomain: String,
                             gcmSenderId: String,
                             private val pushDeviceTarget: PushDeviceTarget,
                             private val okHttpClient: OkHttpClient) :
    DevicePushRegistrar() {

    private val context: Context

    private val logger: Logger

    /**
     * Sent only to the apic backend; init sets it to NON_MEMBER and nothing in this class changes
     * it.
     */
    private var membership: MemberType

    /**
     * Selects the backend in buildRequest: it is "rae" by default and is replaced during init by a
     * non-blank cached client_type value.
     */
    private var apiTarget: String

    init {
        this.context = context
        this.logger = Logger(PushManager::class.java.simpleName)
        this.membership = MemberType.NON_MEMBER
        apiTarget = "rae"

        super.initialize(context, firebaseMessaging, gcmSenderId, pnpClientId)
        super.fetchFcmToken()
        if (hasCachedKey("client_type")) {
            val apiTargetFromCache = getCachedString("client_type")
            if (!apiTargetFromCache.isNullOrBlank()) {
                apiTarget = apiTargetFromCache
            }
        }
        super.fetchRpCookie(pushDeviceTarget)

        logger.debug("Instantiated")
    }

    /**
     * Takes the same values with FirebaseMessaging moved after gcmSenderId, and only forwards them
     * to the primary constructor.
     */
    constructor(context: Context,
                pnpClientId: String,
                pnpClientSecret: String,
                raeDomain: String,
                apicDomain: String,
                gcmSenderId: String,
                firebaseInstanceId: FirebaseMessaging,
                pushDeviceTarget: PushDeviceTarget,
                okHttpClient: OkHttpClient) : this(context, firebaseInstanceId, pnpClientId, pnpClientSecret, raeDomain, apicDomain, gcmSenderId, pushDeviceTarget, okHttpClient)

    /**
     * Fills the shared registrationModel from RegistrationCache only when it is still null, and
     * reports whether parameters are available. A false result makes autoRegister and
     * autoUnregister do nothing.
     */
    private fun loadRegisterParams(): Boolean {
        logger.debug("${Thread.currentThread()} : RegisterParamsInCache: $registrationModel")
        if (registrationModel == null) {
            registrationModel = RegistrationCache.readRegistration(context)
        }
        logger.debug("${Thread.currentThread()} : RegisterParamsInCache: $registrationModel")
        return registrationModel != null
    }

    /**
     * Replaces the in-memory model with these credentials and the current FCM token, then writes
     * it to RegistrationCache so autoRegister and autoUnregister can reuse the same access token,
     * user id and options. The access token is masked in the log.
     */
    private fun cacheRequest(accessToken: String, userIdentifier: String?, options: Map<String, Any>?) {
        logger.debug("${Thread.currentThread()} : cacheRequest() called with: accessToken = ***, userId = $userIdentifier, options = $options ")
        logger.debug("registrationModel = $registrationModel")
        registrationModel = RegistrationModel(accessToken, pnpClientId, pnpClientSecret, userIdentifier, getCurrentToken(), options)
        logger.debug("registrationModel = $registrationModel")
        registrationModel?.let { RegistrationCache.writeRegistration(context, it) }
    }

    private fun buildRequest(okHttpClient: OkHttpClient, deviceId: String, accessToken: String, userIdentifier: String?): PnpClient {
        // Any apiTarget other than exactly "rae" selects the apic backend, which also sends the
        // membership type; for example, a cached client_type of "apic" or "RAE" both take the else
        // branch.
        val pnpClient: PnpClient = if (apiTarget == "rae") {
            PnpClient.newBuilder()
                .setHttpClient(okHttpClient)
                .setDomain(raeDomain)
                .setClientId(pnpClientId)
                .setClientSecret(pnpClientSecret)
                .setDeviceId(deviceId)
                .setAccessToken(accessToken)
                .setUserId(userIdentifier)
                .setClientType("rae")
                .build()
        } else {
            PnpClient.newBuilder()
                .setHttpClient(okHttpClient)
                .setDomain(apicDomain)
                .setClientId(pnpClientId)
                .setClientSecret(pnpClientSecret)
                .setDeviceId(deviceId)
                .setAccessToken(accessToken)
                .setUserId(userIdentifier)
                .setClientType("apic")
                .setMemberType(membership)
                .build()
        }
        return pnpClient
    }

    /**
     * Stores the token only as its hash, so the checks in registerDevice and unregisterDevice
     * compare against a hashed value.
     */
    private fun saveRegistration(token: String, userId: String?) {
        putCachedString("fcm.last_registered_token", PayloadUtil.hash(token))
        putCachedString("fcm.previous_device_id", getPreviousDeviceId(token))
        putCachedBoolean("rat.is_hash_enabled", true) // always store as hashed
        putCachedString("fcm.last_registered_user_id", userId)
    }

    /**
     * Clears the stored token, user id and previous id, and records that an unregister happened so
     * that unregisterDevice stops forcing unregistration when no token is cached.
     */
    private fun clearRegistration() {
        putCachedString("fcm.last_registered_token", null)
        putCachedString("fcm.last_registered_user_id", null)
        putCachedString("fcm.previous_device_id", null)
        putCachedBoolean("rat.is_hash_enabled", true)
        putCachedString("fcm.did_unregister_once", "yes")
    }

    private fun registerDevice(accessToken: String, userIdentifier: String?, options: Map<String, Any>?, isAutoRegister: Boolean = false): String {
        // deviceId is the raw current FCM token, while lastDeviceId is the cached hash written by
        // saveRegistration.
        val deviceId: String = getCurrentToken()
        val lastDeviceId = getCachedString("fcm.last_registered_token")
        // With notifications blocked the call always fails, and when isRegistrationUpToDate holds
        // it first queues autoUnregister. That task goes onto the same single worker thread, so it
        // runs only after this task ends.
        if (!areNotificationsEnabled()) {
            if (isRegistrationUpToDate(userIdentifier, deviceId, lastDeviceId)) {
                autoUnregister()
            }
            throw IllegalStateException("App Notifications are blocked from Settings.")
        }
        // Skips the network call when isRegistrationUpToDate accepts the user, the current token
        // and the cached hash; the unchanged deviceId still reaches onSuccess, which rewrites the
        // stored values.
        if (isRegistrationUpToDate(userIdentifier, deviceId, lastDeviceId)) {
            logger.debug("${Thread.currentThread()} : Device is already registered, so no further action is required")
            return deviceId
        }
        val request = RegisterDeviceParam.newBuilder()
        // Tags are built from the options plus the RP cookie cached under
        // rat.last_registered_rp_cookie.
        request.options(pushDeviceTarget.buildSetTagsJson(options, getCachedString("rat.last_registered_rp_cookie")))
        if (lastDeviceId != null) {
            request.previousDeviceId(getPreviousDeviceId(lastDeviceId))
        }
        // This is a blocking call on the executor thread; if it throws, the tracking below is
        // skipped and the exception reaches the caller's error callback.
        buildRequest(okHttpClient, deviceId, accessToken, userIdentifier).register(request.build())
        logger.debug("Proceed to call register API...")
        if (isAutoRegister) {
            PushEventTracker.trackRegistrationEvent(PushEventTracker.getAutoRegisterEvent(), deviceId, pnpClientId)
        }
        return deviceId
    }

    /**
     * Calls unregister only when the current token, passed through hashTokenIfEnabled, equals the
     * cached last token. It returns null to satisfy the Void result type.
     */
    private fun unregisterDevice(accessToken: String, isAutoUnregister: Boolean): Void? {
        val currentDeviceId = getCurrentToken()
        var lastDeviceId = getCachedString("fcm.last_registered_token")
        try {
            // With no unregister ever recorded and no token cached, the state is unknown, so the
            // current token is treated as the registered one and the match check below passes.
            if (getCachedString("fcm.did_unregister_once") == null && lastDeviceId == null) {
                logger.debug("Current registration state is unknown: forcing un-registration")
                lastDeviceId = hashTokenIfEnabled(currentDeviceId)
            }
        } catch (ignored: ClassCastException) {
            // the flag may be stored as a Boolean instead of a String
            if (!getCachedBoolean("fcm.did_unregister_once") && lastDeviceId == null) {
                logger.debug("Current registration state is unknown: forcing un-registration")
                lastDeviceId = hashTokenIfEnabled(currentDeviceId)
            }
        } catch (e: Throwable) {
            // Any other failure while reading the flag is rethrown, which ends this unregister
            // attempt.
            if (lastDeviceId == null) {
                logger.debug("Current registration state is unknown: forcing un-registration")
                lastDeviceId = hashTokenIfEnabled(currentDeviceId)
            }
            throw e
        }
        // A mismatch, such as a token that changed since the last registration, results in no
        // network call.
        if (TextUtils.equals(hashTokenIfEnabled(currentDeviceId), lastDeviceId)) {
            logger.debug("Unregistering FCM token $currentDeviceId")
            buildRequest(okHttpClient, currentDeviceId, accessToken, null).unregister()
            logger.debug("Proceed to call unregister API...")
            if (isAutoUnregister) {
                PushEventTracker.trackRegistrationEvent(PushEventTracker.getAutoUnregisterEvent(), currentDeviceId, pnpClientId)
            }
        } else {
            logger.debug("Not registered")
        }
        return null
    }

    /**
     * Registers the token with no user id and no tag options.
     */
    override fun registerDevice(accessToken: String, listener: ((String) -> Unit)?, errorListener: ((e: Exception) -> Unit)?): Future<String> {
        return registerAsync(accessToken, null, null, listener, errorListener)
    }

    fun registerAsync(accessToken: String,
                      userIdentifier: String?,
                      options: Map<String, Any>?,
                      listener: ((String) -> Unit)?,
                      errorListener: ((e: Exception) -> Unit)?): Future<String> {
        logger.debug("${Thread.currentThread()} : Registering device at PNP...")
        return AsyncExecutor.submit(
            {
                // Caching runs before the network call, so the parameters stay available for
                // autoRegister even when this registration fails.
                cacheRequest(accessToken, userIdentifier, options)
                registerDevice(accessToken, userIdentifier, options)
            },
            {
                // Runs on the main thread with the raw token, and saveRegistration hashes it
                // before storing.
                saveRegistration(it, userIdentifier)
                logger.debug("${Thread.currentThread()} : Device has registered at PNP.")
                listener?.invoke(it)
            },
            {
                logger.errorWithCause(it, "Failed to register device at PNP.")
                errorListener?.invoke(it)
                // An empty cached FCM token triggers a new token fetch so that a later attempt has
                // a token to register.
                if (getCachedString("fcm.current_token").isNullOrBlank()) {
                    fetchFcmToken()
                }
            })
    }

    /**
     * Replays the cached registration parameters with isAutoRegister set, which also records an
     * auto-register tracking event. Without cached parameters it does nothing, and failures are
     * only logged and never reach listener.
     */
    fun autoRegister(listener: (token: String) -> Unit) {
        if (loadRegisterParams()) {
            registrationModel?.let {
                logger.debug("${Thread.currentThread()} : Trying to Auto Register...")
                AsyncExecutor.submit(
                    {
                        registerDevice(it.accessToken, it.userIdentifier, it.options, true)
                    },
                    { result ->
                        saveRegistration(result, it.userIdentifier)
                        listener(result)
                    },
                    {
                        logger.errorWithCause(it, "Auto register failed.")
                        if (getCachedString("fcm.current_token").isNullOrBlank()) {
                            fetchFcmToken()
                        }
                    })
            }
        }
    }

    /**
     * Counterpart of autoRegister that uses the cached access token with isAutoUnregister set;
     * registerDevice calls it without a listener when notifications are blocked, and failures are
     * only logged.
     */
    fun autoUnregister(listener: (() -> Unit)? = null) {
        if (loadRegisterParams()) {
            registrationModel?.let {
                logger.debug("${Thread.currentThread()} : Trying to Auto Unregister...")
                AsyncExecutor.submit(
                    {
                        unregisterDevice(it.accessToken, true)
                    },
                    {
                        clearRegistration()
                        listener?.invoke()
                        logger.debug("Auto unregister succeed.")
                    },
                    {
                        logger.errorWithCause(it, "Auto unregister failed.")
                    })
            }
        }
    }
}
