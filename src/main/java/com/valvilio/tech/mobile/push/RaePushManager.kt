/*
 * Public push manager that builds a PushRegistrar, forwards start and device registration to it,
 * and turns invalid-token errors into a refresh and retry. The secondary constructor supplies a
 * FirebaseMessaging from createFirebaseMessaging, a default PushDeviceTarget when none is given,
 * and a plain OkHttpClient. start syncs registration with the system opt-in setting.
 * registerDevice wraps the error listener so that a matching access-token error asks tokenCallback
 * for a new token and registers again with it.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import app.logging.Logger
import java.util.concurrent.Future
import okhttp3.OkHttpClient

/**
 * @param context The app's Android context.
 */
class RaePushManager(
    context: Context,
    pnpClientId: String,
    pnpClientSecret: String,
    raeDomain: String,
    gcmSenderId: String,
    apicDomain: String,
    firebaseMessaging: FirebaseMessaging,
    pushDeviceTarget: PushDeviceTarget,
    okHttpClient: OkHttpClient
) : PushManager() {

    /**
     * Constructs a [RaePushManager] using the default [FirebaseMessaging] object.
     *
     * @param context          The Application's [Context].
     * @param pnpClientId      pnp client id.
     * @param pnpClientSecret  pnp client secret.
     * @param raeDomain        rae domain
     * @param gcmSenderId      sender id
     * @param apicDomain       apic domain
     */
    constructor(
        context: Context,
        pnpClientId: String,
        pnpClientSecret: String,
        raeDomain: String,
        gcmSenderId: String,
        apicDomain: String,
        mockTarget: PushDeviceTarget?
    ) : this(
        context,
        pnpClientId,
        pnpClientSecret,
        raeDomain,
        gcmSenderId,
        apicDomain,
        createFirebaseMessaging(
            context,
            gcmSenderId
        ),
        mockTarget ?: PushDeviceTarget(),
        okHttpClient = OkHttpClient.Builder().build()
    )

    companion object {
        private var sdkName: String = "RAKUTEN_PUSH_SDK"

        // With no FirebaseApp, initializes the default app with the sender id, the package name as
        // application id and the literal api key. Otherwise reuses the app named getSdkName(), or
        // creates it by copying application id, project id and api key from the first existing app
        // while keeping this sender id. FirebaseMessaging is then taken from the chosen app.
        private fun createFirebaseMessaging(
            context: Context,
            gcmSenderId: String
        ): FirebaseMessaging {
            val options = FirebaseOptions.Builder()
                .setGcmSenderId(gcmSenderId)
            return if (FirebaseApp.getApps(context).isEmpty()) {
                options.setApplicationId(context.packageName)
                    .setApiKey("none")
                FirebaseApp.initializeApp(context, options.build())
            } else {
                FirebaseApp.getApps(context).firstOrNull { it.name == getSdkName() }
                    ?: FirebaseApp.getApps(context)[0].options.run {
                    options.setApplicationId(applicationId)
                        .setProjectId(projectId)
                        .setApiKey(apiKey)
                    FirebaseApp.initializeApp(context, options.build(), getSdkName())
                }
            }
                .get(FirebaseMessaging::class.java)
        }

        fun getSdkName(): String {
            return sdkName
        }
    }

    private val pushDelegate: PushRegistrar

    private val logger2 = Logger(PushManager::class.java.simpleName)

    private var apiType: PushManager.ApiType

    init {
        pushDelegate = PushRegistrar(
            context,
            raeDomain = raeDomain,
            apicDomain = apicDomain,
            gcmSenderId = gcmSenderId,
            firebaseMessaging = firebaseMessaging,
            pushDeviceTarget = pushDeviceTarget,
            okHttpClient = okHttpClient,
            pnpClientId = pnpClientId,
            pnpClientSecret = pnpClientSecret
        )

        apiType = PushManager.ApiType.PushManagerAPITypeRAE
    }

    /**
     * Registers or unregisters the device when the opt-in status has changed.
     */
    override fun start() {
        // Does nothing unless optimization is on and the opt-in status differs from the cached
        // one. The check also re-caches the status, so the sync runs once per change.
        if (pushDelegate.isOptimizeRegRequests() && pushDelegate.hasNotificationStatusChanged()) {
            logger2.debug("${Thread.currentThread()} : syncOptInOptOut() called...")
            // Registers when notifications are enabled and unregisters otherwise, reporting true
            // or false to registrationCallback2 when each finishes.
            if (pushDelegate.areNotificationsEnabled()) {
                pushDelegate.autoRegister {
                    logger2.debug("${Thread.currentThread()} : syncOptInOptOut : Auto Registered")

                    registrationCallback2?.onRegistrationResult(true)
                }
            } else {
                pushDelegate.autoUnregister {
                    logger2.debug("${Thread.currentThread()} : syncOptInOptOut : Auto Unregistered")

                    registrationCallback2?.onRegistrationResult(false)
                }
            }
        }
    }

    override fun registerDevice(
        token: String,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String> {
        // The error listener is replaced by handleRegistrationError. After a refresh, this method
        // calls itself with the new token and the original listeners, so each further
        // invalid-token error triggers another refresh.
        return pushDelegate.registerDevice(
            token,
            listener,
            { exception ->
                handleRegistrationError(
                    exception,
                    {
                        // A null token from the refresh ends the chain without calling either
                        // listener.
                        it?.let {
                            registerDevice(
                                token = it,
                                listener = listener,
                                errorListener = errorListener
                            )
                        }
                    },
                    errorListener
                )
            }
        )
    }

    private fun handleRegistrationError(
        exception: Exception,
        completionBlock: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        // With no tokenCallback, or an exception with no message, the error is passed straight
        // to errorListener.
        val refreshTokenCallback = tokenCallback
        val message = exception.message
        if (refreshTokenCallback == null || message == null) {
            errorListener?.invoke(exception)
            return
        }
        // The message is split on commas. Example: "access token expired,invalid_token" triggers a
        // refresh, while "invalid_token" alone yields one part and goes to errorListener.
        val messages = message.split(",")
        if (messages.size > 1 && messages[0].contains("access token") &&
            messages[1].contains("invalid_token")
        ) {
            refreshTokenCallback.refreshToken(completionBlock)
        } else {
            errorListener?.invoke(exception)
        }
    }
}
