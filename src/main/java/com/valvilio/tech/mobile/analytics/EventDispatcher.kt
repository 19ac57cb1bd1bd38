package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.util.concurrent.ExecutorService

/**
 * Represents the event dispatcher for events on the [PayloadQueue].
 */
abstract class EventDispatcher : PayloadSender {

    /**
     * Callers depend on the abstract type only; this factory always returns a RatEventSender built
     * from the given queue, executor, client and optional backoff strategy.
     */
    companion object EventDispatcherFactory {
        /**
         * Creates a new EventDispatcher.
         */
        internal fun create(eventPayloadQueue: Buffer<String>, executor: ExecutorService, client: HttpClient, schedulingStrategy: BackoffStrategy?, context: Context): EventDispatcher =
            RatEventSender(eventPayloadQueue, executor, client, schedulingStrategy, context)
    }
}
