package com.valvilio.tech.mobile.analytics

import android.content.Context
import com.google.android.gms.appset.AppSetIdClient
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.valvilio.tech.mobile.analytics.rat.CellInfoCollector
import com.valvilio.tech.mobile.analytics.rat.DeviceInfoProvider
import com.valvilio.tech.mobile.analytics.rat.RatStaticInfo
import com.valvilio.tech.mobile.analytics.rat.RatTracker
import com.valvilio.tech.mobile.analytics.rat.RatTrackerFactory.RatAccount
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpCookie

@RunWith(RobolectricTestRunner::class)
class AnalyticsClientTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** App Set ID lookup that never finishes, so the client keeps its events pending. */
    private val pendingAppSet = object : AppSetIdClient {
        override fun getAppSetIdInfo(): Task<AppSetIdInfo> = TaskCompletionSource<AppSetIdInfo>().task
    }

    private class RecordingSender : PayloadSender {
        val payloads = ArrayList<String>()
        override fun send(data: String?) { data?.let { payloads.add(it) } }
        override fun updateStrategy(strategy: BackoffStrategy) {}
    }

    private class ReadyCookies(context: Context) : CookieFetcher() {
        override val result = CookieResult(java.net.CookieManager().cookieStore, "https://rat.test/", context)
        override fun fetch(callback: (HttpCookie?) -> Unit, fetchError: ((Exception) -> Unit)?) = callback(null)
    }

    /** A cookie load still running; [fail] ends it as an offline device's load ends. */
    private class LoadingCookies(context: Context) : CookieFetcher() {
        override val result = CookieResult(java.net.CookieManager().cookieStore, "https://rat.test/", context)
        var fail: ((Exception) -> Unit)? = null
        override fun fetch(callback: (HttpCookie?) -> Unit, fetchError: ((Exception) -> Unit)?) { fail = fetchError }
    }

    @After
    fun clearBlockedEvents() = AnalyticsClient.replaceBlockedEvents(emptyList())

    @Test
    fun startRegistersTheAnalyticsClient() {
        // The manifest's AnalyticsInitContentProvider starts the SDK when the platform creates it.
        context.contentResolver
            .acquireContentProviderClient("jp.co.valvilio.magazine.AnalyticsInitContentProvider")
        assertTrue(AnalyticsApi.getInstance() is AnalyticsClient)
    }

    @Test
    fun blockedEventsAreDroppedAndVisitsWithReferralFollowTheApplinkName() {
        val client = AnalyticsClient(context, CookieHelper(), appSetIdClient = pendingAppSet)
        AnalyticsClient.replaceBlockedEvents(listOf("_rem_logout", "_rem_applink"))

        client.track(Event("_rem_logout", null))
        client.track(Event("_rem_visit", mapOf("ref_model" to "external")))
        client.track(Event("_rem_login", null))
        client.track(Event("_rem_visit", null))

        assertEquals(listOf("_rem_login", "_rem_visit"), client.pendingEvents.map { it.name })
    }

    private fun tracker(sender: PayloadSender, accountId: Int, cookies: CookieFetcher = ReadyCookies(context)) = RatTracker(
        RatTracker.RatConfig("https://rat.test/", RatAccount(accountId, 7), emptyList()),
        sender, DeviceInfoProvider(context), RatStaticInfo.getInstance(context),
        cookies, CellInfoCollector(context)
    )

    @Test
    fun ratEventsAreSentUnderTheirOwnTypeWithTheAccountIds() {
        val sender = RecordingSender()
        val metaData = EventMetaData().apply { sessionId = "user-1" }

        assertTrue(tracker(sender, 42).accept(Event("rat.click", mapOf("pgn" to "home")), metaData))

        val payload = JSONObject(sender.payloads.single())
        assertEquals("click", payload.getString("etype"))
        assertEquals("home", payload.getString("pgn"))
        assertEquals(42, payload.getInt("acc"))
        assertEquals(7, payload.getInt("aid"))
        assertEquals("user-1", payload.getString("userid"))
        assertNotNull(payload.optString("ua"))
    }

    @Test
    fun eventsTrackedWhileTheCookieLoadsAreSentWhenTheLoadFails() {
        val sender = RecordingSender()
        val cookies = LoadingCookies(context)
        val tracker = tracker(sender, 42, cookies)

        assertTrue(tracker.accept(Event("rat.click", mapOf("pgn" to "home")), EventMetaData()))
        assertTrue(sender.payloads.isEmpty())
        cookies.fail!!(java.io.IOException("offline"))

        assertEquals("click", JSONObject(sender.payloads.single()).getString("etype"))
    }

    @Test
    fun eventsAreRefusedWithoutAValidAccountOrAKnownName() {
        val sender = RecordingSender()

        assertFalse(tracker(sender, 0).accept(Event("_rem_launch", null), EventMetaData()))
        assertFalse(tracker(sender, 42).accept(Event("custom", null), EventMetaData()))
        assertTrue(sender.payloads.isEmpty())
    }
}
