/*
 * Defines the abstract tracker, which keeps the PayloadSender it delivers through, and a companion
 * that builds and holds one shared tracker. createTracker puts SqliteStorage (as the payload
 * queue), a fixed pool of ten threads and an HTTP client into an event dispatcher. It stores the
 * new RatTracker with setInstance and returns it. getInstance returns the last stored tracker, or
 * null before any is set.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import com.valvilio.tech.mobile.analytics.rat.RatTracker
import geo.ActionLocation
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The base Tracker abstract class.
 */
abstract class Tracker internal constructor(internal val eventDelivery: PayloadSender) : AbstractTracker() {

    abstract fun setTrackAdvertisingId(trackAdvertisingIdentifier: Boolean)

    abstract fun setTrackMnoParams(trackMnoParams: Boolean)

    companion object TrackerFactory {
        /**
         * Creates a new RatTracker instance.
         */
        internal fun createTracker(context: Context, config: RatTracker.RatConfig): Tracker {
            val database = SqliteStorage(context, "database_analytics")
            // Each call to createTracker builds a new storage object and a new ten-thread pool.
            val executor: ExecutorService = Executors.newFixedThreadPool(10)
            val dispatcher = EventDispatcher.create(
                eventPayloadQueue = database,
                executor = executor,
                client = HttpClient.create(config.url, false, -1),
                schedulingStrategy = null,
                context = context
            )
            // This replaces any tracker stored earlier, and the cast holds because a RatTracker
            // was stored just before it.
            setInstance(RatTracker(context, config, dispatcher))
            return getInstance() as RatTracker
        }

        /**
         * Creates a new event instance with optional parameters.
         */
        @JvmStatic
        fun createEvent(type: String, parameters: Map<String, Any>? = emptyMap()): Event =
            Event(name = "rat." + type, params = parameters)

        /**
         * Creates location event
         */
        fun createLocationEvent(locationModel: ActionLocation): Event = Event(
            name = "loc",
            params = mapOf("loc" to locationModel)
        )

        /**
         * Returns the current active tracker instance.
         */
        fun getInstance(): Tracker? = ratTrackerInstance

        /**
         * Sets the current tracker instance.
         */
        fun setInstance(tracker: Tracker?) {
            ratTrackerInstance = tracker
        }

        // Holds the last value passed to setInstance: null until the first call, and null again
        // after setInstance(null).
        private var ratTrackerInstance: Tracker? = null
    }
}
