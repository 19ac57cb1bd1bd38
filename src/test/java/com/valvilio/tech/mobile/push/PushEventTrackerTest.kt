package com.valvilio.tech.mobile.push

import app.info.PayloadUtil
import com.valvilio.tech.mobile.analytics.AnalyticsApi
import com.valvilio.tech.mobile.analytics.Event
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpCookie

@RunWith(RobolectricTestRunner::class)
class PushEventTrackerTest {

    /** Collects the events that the push SDK hands to the analytics SDK. */
    private class RecordingAnalytics : AnalyticsApi() {
        val events = ArrayList<Event>()
        override fun track(event: Event) { events.add(event) }
        override fun setLocationTracking(trackLastKnownLocation: Boolean) {}
        override fun setWebTracking(trackWeb: Boolean) {}
        override fun setRatCookiesGlobally(shouldSetRatCookiesGlobally: Boolean) {}
        override fun setWebViewAppUserAgentEnabled(enabled: Boolean) {}
        override fun fetchRatCookies(callback: (HttpCookie) -> Unit, fetchError: (e: Exception) -> Unit) {}
        override fun endSession() {}
        override fun onAppTerminated() {}
    }

    private val analytics = RecordingAnalytics()

    @Before
    fun install() { AnalyticsApi.instance = analytics }

    @After
    fun uninstall() { AnalyticsApi.instance = null }

    @Test
    fun receivedMessageIsTrackedByItsRequestIdFirstWithThePlatformsRequestId() {
        PushEventTracker.trackMessageEvent(
            mapOf("rid" to "7", "notification_id" to "3", "_pnp_reserved" to "{\"request_id\":\"req-1\"}"),
            PushEventTracker.getReceivedEvent()
        )

        val event = analytics.events.single()
        assertEquals("_rem_push_received", event.name)
        assertEquals("rid:7", event.parameters["tracking_id"])
        assertEquals("req-1", event.parameters["push_request_id"])
    }

    @Test
    fun messagesWithoutIdsAreTrackedByTheDigestOfTheirTextElseTheirTitle() {
        PushEventTracker.trackMessageEvent(mapOf("notification_id" to "3"), PushEventTracker.getNotifyEvent())
        PushEventTracker.trackMessageEvent(mapOf("message" to "Hello", "title" to "T"), PushEventTracker.getNotifyEvent())
        PushEventTracker.trackMessageEvent(mapOf("title" to "T"), "anything else")

        assertEquals(listOf("_rem_push_notify", "_rem_push_notify", "_rem_push_notify"), analytics.events.map { it.name })
        assertEquals(
            listOf("nid:3", "msg:" + PayloadUtil.digest("Hello"), "title:" + PayloadUtil.digest("T")),
            analytics.events.map { it.parameters["tracking_id"] }
        )
    }
}
