package com.valvilio.tech.mobile.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import jp.co.valvilio.magazine.service.MagazineNotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RichPushTest {

    /** The app's push service in its plainest form: records what the base class hands on. */
    class RecordingService : PnpChannelMessagingService() {
        val built = ArrayList<RemoteMessage>()
        override fun onPushNotificationBuilt(message: RemoteMessage, channelId: String?, pendingIntent: PendingIntent) {
            built.add(message)
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()

    /** Taps open the app's launcher activity (the start screen, whose manifest entry waits with the start's cycle). */
    @Before
    fun registerLauncher() {
        val launcher = ComponentName(context, "jp.co.valvilio.magazine.activity.AppLoadingActivity")
        shadowOf(context.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(context.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
    }

    private fun message(collapseKey: String, data: Map<String, String>) =
        RemoteMessage.Builder("sender@fcm.googleapis.com").setCollapseKey(collapseKey).setData(data).build()

    @Test
    fun receivedMessageIsHandedOnOncePerCollapseKeyAndUninstallProbesAreDropped() {
        val service = Robolectric.buildService(RecordingService::class.java).create().get()

        service.onMessageReceived(message("news-1", mapOf("message" to "New issue")))
        service.onMessageReceived(message("news-1", mapOf("message" to "New issue again")))
        service.onMessageReceived(message("probe", mapOf("_pnp_reserved" to "{\"_uninstall_tracking_push\":1}")))

        assertEquals(listOf("New issue"), service.built.map { it.data["message"] })
    }

    @Test
    fun destroyedServiceLeavesNoConfigurationReceiver() {
        val controller = Robolectric.buildService(RecordingService::class.java).create()
        controller.get().onMessageReceived(message("news-2", mapOf("message" to "New issue")))

        controller.destroy()

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(Intent(Intent.ACTION_CONFIGURATION_CHANGED)).isEmpty())
    }

    @Test
    fun richTemplateMessageToAppServicePostsItsTemplateNotification() {
        val template = """{"banner":{"id":"template_banner_01","text01":{"content":"Title","style":"bold"}},""" +
            """"extended":{"id":"template_extended_03","text01":{"content":"Body","style":"normal"}}}"""
        val probe = RichPushNotification(context, 42)
        assertTrue(probe.isRichPushNotification(mapOf("_rich_template" to template)))
        assertFalse(probe.isRichPushNotification(mapOf("_rich_template" to """{"banner":{"id":"unknown"}}""")))
        val service = Robolectric.buildService(MagazineNotificationService::class.java).create().get()

        service.onMessageReceived(message("rich-1", mapOf("_rich_template" to template)))

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = manager.activeNotifications.single()
        assertEquals(R.layout.rich_push_banner_01, shown.notification.contentView.layoutId)
        assertEquals(R.layout.rich_push_extended_03, shown.notification.bigContentView.layoutId)
        assertEquals(template, RichPushNotification.getRichPayloadMap()["${shown.id}"]?.messageData?.get("_rich_template"))
    }

    @Test
    fun richTemplateTextWithNoStyleShowsItsContent() {
        val template = """{"banner":{"id":"template_banner_01","text_01":{"content":"Plain title"}},""" +
            """"extended":{"id":"template_extended_03","text01":{"content":"Body","style":"normal"}}}"""
        val service = Robolectric.buildService(MagazineNotificationService::class.java).create().get()

        service.onMessageReceived(message("rich-2", mapOf("_rich_template" to template)))

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val banner = manager.activeNotifications.single().notification.contentView.apply(context, FrameLayout(context))
        assertEquals("Plain title", banner.findViewById<TextView>(R.id.TEXT01_ID).text.toString())
    }
}
