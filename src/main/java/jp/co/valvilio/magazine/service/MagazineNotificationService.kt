package jp.co.valvilio.magazine.service

import android.app.PendingIntent
import com.google.firebase.messaging.RemoteMessage
import com.valvilio.tech.mobile.push.PnpChannelMessagingService
import com.valvilio.tech.mobile.push.PushManager
import com.valvilio.tech.mobile.push.RichPushNotification
import jp.co.valvilio.magazine.push.PushLinkHandler as PushDataHandler
import jp.co.valvilio.magazine.push.PushPayloadHandler as PushNotificationHandler
import io.repro.android.Repro
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.util.AdjustHelper
import jp.co.valvilio.magazine.util.AppLogger

class MagazineNotificationService : PnpChannelMessagingService() {

    /**
     * A rich template payload is shown as its template; other payloads that neither handler
     * accepts are logged and dropped.
     */
    override fun onPushNotificationBuilt(message: RemoteMessage, channelId: String?, pendingIntent: PendingIntent) {
        // The first handler that accepts the payload shows it
        val data = message.data
        AppLogger.log(data.toString())


        // A rich template is shown as such; of the plain handlers, PushNotificationHandler is
        // checked first and wins when both accept the same data.
        val richPush = RichPushNotification(applicationContext)
        if (richPush.isRichPushNotification(data)) {
            richPush.showRichPushNotification(data, channelId)
        } else if (PushNotificationHandler.canHandle(data)) {
            PushNotificationHandler.handle(MagazineApplication.getAppContext(), data)
        } else if (PushDataHandler.canHandle(data)) {
            PushDataHandler.handle(MagazineApplication.getAppContext(), data)
        }
    }

    override fun onNewToken(token: String) {
        // The token goes to the push platform, then to Repro and Adjust, after the parent class
        // has handled it. It is the current token: the push registrar reads it from its cache.
        super.onNewToken(token)
        getSharedPreferences("$packageName.push", MODE_PRIVATE).edit().putString("fcm.current_token", token).apply()
        PushManager.getInstance().registerDevice(token, null, null)
        AppLogger.log(token)
        Repro.setPushRegistrationID(token)
        AdjustHelper.registerPushToken(token, MagazineApplication.getAppContext())
    }
}
