/*
 * Receives FCM messages and drops two kinds: those flagged for uninstall tracking, and those whose
 * collapse key was already seen within the past day. The rest go to subclasses. For each new
 * message it records the collapse key, picks a notification channel, builds a launch PendingIntent
 * and tracks a received event. It then calls onPushNotificationBuilt. The context, key store and
 * configuration-change receiver are created lazily on the first message and reused. onCreate
 * prepares the channel manager, and onDestroy unregisters the receiver.
 */
package com.valvilio.tech.mobile.push

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.logging.Logger
import app.notification.UninstallTracking
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kotlin.jvm.JvmField
import kotlin.math.abs

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
abstract class PnpChannelMessagingService : FirebaseMessagingService() {
    private val logger = Logger(PnpChannelMessagingService::class.java.simpleName)

    /**
     * Read in onCreate, so a subclass must set it before onCreate to skip channel creation; when
     * false, no channel id is passed on.
     */
    @JvmField
    protected var useChannels: Boolean = true

    private var channelManager: PnpNotificationChannel? = null
    private var darkModeReceiver: DarkModeReceiver? = null
    private var collapseKeyStore: CollapseKeyProperties? = null
    private var context: Context? = null
    private var pendingIntent: PendingIntent? = null

    companion object {
        private const val RESERVED = "_pnp_reserved"
        private const val EMPTY = "{}"
        private const val UNINSTALL_TRACKING_NO_SHOW = 1
    }

    init {
        logger.debug("Instantiated")
    }

    private fun buildPendingIntent(message: RemoteMessage) {
        if (pendingIntent == null) {
            // Seconds since the epoch, used both as the notification id and as a suffix that makes
            // the action name differ per second; e.g. 1,700,000,123,456 ms gives 1700000123.
            val couponNumber = (abs(System.currentTimeMillis() / 1000)).toInt()
            // Below Android 12 the intent broadcasts to the open-count receiver; from Android 12
            // on it launches an activity directly.
            pendingIntent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                PushEventTracker.createBroadcastIntent(
                    context,
                    "launch_app$couponNumber",
                    couponNumber.toString(),
                    message.data
                )
            } else {
                context?.let {
                    RichPushComponentUtil.createLaunchActivityIntent(
                        it,
                        "launch_appdefault$couponNumber",
                        message.data,
                        couponNumber.toString()
                    )
                }
            }
        }
    }

    private fun trackMessageReceipt(message: RemoteMessage) {
        val appContext = context
        // Rich-template payloads are tracked with ids taken from the template banner; this check
        // needs the context that onMessageReceived sets.
        if (appContext != null && RichPushNotification(appContext).isRichPushNotification(message.data)) {
            PushEventTracker.trackRichTemplateEvent(
                message.data, PushEventTracker.getReceivedEvent()
            )
        } else {
            PushEventTracker.trackMessageEvent(message.data, PushEventTracker.getReceivedEvent())
        }
    }

    override fun onCreate() {
        super.onCreate()
        if ((channelManager == null) && useChannels) {
            channelManager = PnpNotificationChannel(applicationContext)
        }
    }

    override fun onDestroy() {
        darkModeReceiver?.let { unregisterReceiver(it) }
        darkModeReceiver = null
        super.onDestroy()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        logger.debug("Received FCM message: %s", message.data)
        // Registered once per service instance, on the first message, and unregistered in
        // onDestroy.
        if (darkModeReceiver == null) {
            darkModeReceiver = DarkModeReceiver()
            registerReceiver(
                darkModeReceiver,
                IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)
            )
        }
        val uninstallTracking: String? = message.data[RESERVED]
        // The literal "{}" is treated as carrying no uninstall info.
        if (uninstallTracking != null && !uninstallTracking.equals(EMPTY, ignoreCase = true)) {
            val uninstallInfo = Gson().fromJson(uninstallTracking, UninstallTracking::class.java)
            // Value 1 marks a silent tracking push: it returns before the collapse-key store is
            // touched, so it leaves no record and sends no received event.
            if (uninstallInfo != null && uninstallInfo.uninstallTrackingPush == UNINSTALL_TRACKING_NO_SHOW) {
                logger.debug(
                    "Drop notification for uninstall tracking message: %s",
                    uninstallTracking
                )
                return
            }
        }
        if (context == null) {
            context = applicationContext
        }
        if (collapseKeyStore == null) {
            context?.let {
                collapseKeyStore = CollapseKeyProperties(it)
            }
        }
        collapseKeyStore?.removeExpired()
        // A null collapse key never matches and setValue ignores it, so such messages are always
        // passed on; a repeat key within 24 hours skips everything below, tracking included.
        if (collapseKeyStore?.hasValue(message.collapseKey) != true) {
            collapseKeyStore?.setValue(message.collapseKey, System.currentTimeMillis().toString())
            val channelId = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && useChannels) {
                channelManager?.resolveChannelId(message.data)
            } else {
                null
            }
            buildPendingIntent(message)
            trackMessageReceipt(message)
            // The subclass is called only when an intent was built; clearing it afterwards makes
            // the next message build a fresh intent with its own data.
            pendingIntent?.let {
                onPushNotificationBuilt(message, channelId, it)
                pendingIntent = null
            }
        }
    }

    /**
     * Hook for subclasses to show the notification; the default does nothing, and channelId is
     * null below Android 8 or when channels are off.
     */
    open fun onPushNotificationBuilt(
        message: RemoteMessage,
        channelId: String?,
        pendingIntent: PendingIntent
    ) {
    }
}
