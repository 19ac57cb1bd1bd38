/*
 * Batches queued event payloads and posts them to the RAT endpoint, driven by a fixed-rate
 * scheduler task that starts at construction. New payloads are added to the queue on the executor.
 * Each scheduled tick checks whether events are pending and, if so, submits sendBatch, which takes
 * up to 16 records when no request is in flight and the network is up. requestInFlight admits one
 * request at a time, while pendingCount caches the queue size, with -1 meaning it must be read
 * again. Without network, each check restarts the recurring task after the current retry delay and
 * doubles that delay with jitter.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import network.NetworkMonitor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlin.random.Random

internal class RatEventSender(
    eventPayloadQueue: Buffer<String>,
    executor: ExecutorService,
    client: HttpClient,
    strategy: BackoffStrategy?,
    context: Context,
    network: NetworkMonitor = NetworkMonitor(context)
) : EventDispatcher() {

    private val eventQueue = eventPayloadQueue
    private val executor = executor
    private val client = client
    private val network = network
    private val logger = AnalyticsFeature()
    /**
     * Cached count of queued events. The value -1 means unknown, so hasPendingEvents reads the
     * queue size before deciding; any failed or uncertain delivery sets it back to -1.
     */
    private val pendingCount = AtomicInteger(-1)
    /**
     * With no strategy given, the FixedDelayStrategy default sets the recurring period.
     */
    private val strategy = strategy ?: FixedDelayStrategy.getDelayed()

    /**
     * Runs the recurring check, one-shot checks and the close timer; the executor does the
     * queueing and sending.
     */
    private val scheduler = ScheduledThreadPoolExecutor(10)
    private var periodicTask: ScheduledFuture<*>? = null
    private var queueCloseTask: ScheduledFuture<*>? = null
    private var recurringDelayMs: Long? = null
    /**
     * Initial delay for the recurring task after a check finds no network. It starts at 30 seconds
     * and is reset once the network is seen again.
     */
    private val retryDelayMs = AtomicLong(DELAY_START_MS)
    /**
     * Set when a check found no network, so the next added payload can restart the schedule if the
     * network is back.
     */
    private val waitingForNetwork = AtomicBoolean(false)
    /**
     * Set only just before records are sent. It is cleared when the request succeeds or fails, on
     * a queue read error, and when a check finds nothing pending.
     */
    private val requestInFlight = AtomicBoolean(false)

    companion object {
        private const val DELAY_START_MS = 30 * 1000L
        private const val BATCH_SIZE = 16
        private const val HEADER_KEY = "cpkg_none="
        private const val QUEUE_CLOSE_DEFAULT_DELAY = 30000L
    }

    init {
        registerNetworkCallback()
        // Cancelled tasks leave the scheduler queue at once, so repeatedly cancelling and
        // rescheduling leaves no dead entries behind.
        scheduler.removeOnCancelPolicy = true
        // hook up the recurring task here.
        scheduleRecurringDelivery(this.strategy, null)
    }

    /**
     * Null payloads are ignored; the others are queued on the executor, so the caller does not
     * wait on the queue.
     */
    override fun send(payload: String?) {
        if (null != payload) {
            executor.submit {
                onPayloadAdded(payload)
            }
        }
    }

    /**
     * Adds a single batch check after the strategy's clamped delay in seconds, on top of the
     * recurring task. A scheduling failure goes to the global error handler instead of being
     * thrown.
     */
    override fun updateStrategy(strategy: BackoffStrategy) {
        val delaySeconds = FixedDelayStrategy.clampDelay(strategy)
        logger.debug("scheduling delivery in %d seconds", delaySeconds)
        try {
            scheduler.schedule(
                this::runDelayedBatchCheck,
                delaySeconds * 1000L,
                if (null == recurringDelayMs) TimeUnit.MILLISECONDS else null
            )
        } catch (ex: Exception) {
            AnalyticsClient.errorHandler?.invoke(AnalyticsException("Failed to schedule single delivery.", ex))
        }
    }

    fun sendBatch() {
        // Locking on requestInFlight makes the check and the set of the flag one step, so two
        // concurrent calls cannot both start a request.
        synchronized(requestInFlight) {
            if (canSendRequest() && checkNetworkOrReschedule()) {
                var records: Collection<String>
                try {
                    // Records are dropped from the queue only after a successful delivery, in
                    // onDeliverySuccess.
                    records = eventQueue.take(BATCH_SIZE)
                } catch (ex: Exception) {
                    // A failed read clears the flag and starts the idle-close timer.
                    AnalyticsClient.errorHandler?.invoke(AnalyticsException("An error occurred while retrieving payload from database.", ex))
                    logger.error(ex, "An error occurred while retrieving payload from database.")
                    requestInFlight.set(false)
                    scheduleQueueClose()
                    return
                }
                // An empty batch sends nothing and leaves the flag unset.
                if (records.isNotEmpty()) {
                    requestInFlight.set(true)
                    cancelQueueClose()
                    logger.debug("RAT PAYLOAD ->\n%s", records.toString())
                    sendRecords(records)
                }
            }
        }
    }

    /**
     * Returns the live flag, so callers that change it decide whether this sender starts its next
     * request.
     */
    fun getRequestInFlight(): AtomicBoolean {
        return requestInFlight
    }

    fun scheduleQueueClose() {
        // An unfinished close timer is kept, so repeated calls neither stack timers nor push the
        // close further out.
        queueCloseTask?.let { if (!it.isDone) return }
        try {
            queueCloseTask = scheduler.schedule(
                { closeQueueIfIdle() }, QUEUE_CLOSE_DEFAULT_DELAY, TimeUnit.MILLISECONDS)
        } catch (ex: Exception) {
            AnalyticsClient.errorHandler?.invoke(AnalyticsException("Failed to schedule Queue closing.", ex))
        }
    }

    fun onBatchDelivered(dataSize: Int) {
        // The bookkeeping runs on the executor rather than on the thread that ran the HTTP
        // callback.
        executor.submit {
            onDeliverySuccess(dataSize)
        }
    }

    private fun onPayloadAdded(payload: String) {
        // The queue is added to before the counter is incremented; an unknown count of -1 is left
        // as is and still forces a reload.
        eventQueue.add(payload)
        pendingCount.updateAndGet { if (it < 0) it else it + 1 }
        // This applies only after a check found no network. It resets the backoff and restarts the
        // recurring task at its normal period, ending the longer wait.
        if (waitingForNetwork.get() && network.isConnected()) {
            // there is network, reset and cancel rescheduling
            retryDelayMs.set(DELAY_START_MS)
            waitingForNetwork.set(false)
            scheduleRecurringDelivery(strategy, null)
        }
    }

    private fun sendRecords(records: Collection<String>) {
        logger.debug("Starting request to send %d events to RAT", records.size)
        // The body is the constant prefix plus the records' toString form. On a non-2xx response
        // or a transport failure, nothing is dropped and the count is marked unknown.
        client.sendPayload(
            encodePayload(records.toString()),
            {
                if (it.isSuccessful) {
                    onBatchDelivered(records.size)
                } else {
                    logger.debug("Failed to deliver %d events to RAT", records.size)
                    pendingCount.set(-1) // to query the count again in hasPendingEvents()
                    requestInFlight.set(false)
                }
            },
            {
                logger.error(it, "Failed to deliver %d events to RAT", records.size)
                pendingCount.set(-1) // to query the count again in hasPendingEvents()
                requestInFlight.set(false)
            }
        )
    }

    private fun registerNetworkCallback(retry: Int = 0) {
        try {
            network.registerCallback()
        } catch (ex: Exception) {
            // Registration is tried twice in all, and only the second failure is reported.
            if (retry < 1) {
                registerNetworkCallback(1)
            } else {
                AnalyticsClient.errorHandler?.invoke(AnalyticsException("Network callback registration failed", ex))
            }
        }
    }

    private fun checkNetworkOrReschedule(): Boolean {
        if (!network.isConnected()) {
            logger.debug("Rescheduling deliver due to no network connection.")
            // Example: from 30000 ms, the next delay becomes 60000 ms plus 1000 to 30000 ms of
            // jitter, giving 61000 to 90000 ms, while this restart still waits the previous 30000
            // ms.
            val previousDelay = retryDelayMs.get()
            // doubles the delay and adds 1 to 30 seconds of random jitter
            retryDelayMs.set(
                2L * previousDelay +
                        (Random.Default.nextInt(30) + 1) * 1000L
            )
            waitingForNetwork.set(true)
            scheduleRecurringDelivery(strategy, previousDelay)
            return false
        }
        // A connected check resets the backoff, so the next outage starts again from 30 seconds.
        waitingForNetwork.set(false)
        retryDelayMs.set(DELAY_START_MS)
        return true
    }

    private fun canSendRequest(): Boolean {
        if (requestInFlight.get()) {
            logger.debug("Skipping request delivery because there already is a request in flight")
            return false
        }
        return true
    }

    private fun hasPendingEvents(): Boolean {
        // Only an unknown count causes the queue size to be read; otherwise the cached value is
        // trusted.
        if (pendingCount.get() <= -1) {
            pendingCount.set(eventQueue.size())
        }

        // With nothing pending, the flag is cleared and the idle-close timer is started.
        if (pendingCount.get() <= 0) {
            logger.debug("Skipping request delivery there are no events to deliver to RAT")
            requestInFlight.set(false)
            scheduleQueueClose()
            return false
        }
        return true
    }

    private fun onDeliverySuccess(dataSize: Int) {
        logger.debug("Successfully delivered %d events to RAT", dataSize)
        // Only if the records were dropped is the count reduced; for example, 20 pending with 16
        // delivered leaves 4. Otherwise the count is marked unknown.
        if (eventQueue.drop(dataSize)) {
            pendingCount.addAndGet(-1 * dataSize)
            logger.debug("Deleted %d events from event db, %d events remaining ",
                dataSize, pendingCount.get())
        } else {
            logger.warn("Failed to delete %d events from event db", dataSize)
            pendingCount.set(-1) // to query the count again in hasPendingEvents()
        }
        requestInFlight.set(false)
    }

    private fun scheduleRecurringDelivery(strategy: BackoffStrategy, networkDelay: Long?) {
        if (null != periodicTask) {
            // The previous task is cancelled, with interrupt, so that restarting does not add a
            // second recurring check.
            periodicTask?.cancel(true)
        }
        // Seconds become milliseconds with a 100 ms floor: 0 gives 100 ms and 60 gives 60000 ms.
        val periodicDelayMs = FixedDelayStrategy.clampDelay(strategy).let {
            max(100L, it * 1000L/*ms*/)
        }
        try {
            // After an outage the first run waits the passed network delay, otherwise one period;
            // the period comes from recurringDelayMs when that is set.
            periodicTask = scheduler.scheduleAtFixedRate(
                this::runRecurringCheck,
                networkDelay ?: periodicDelayMs, // on rescheduling, use the network delay
                recurringDelayMs ?: periodicDelayMs,
                TimeUnit.MILLISECONDS
            )
        } catch (ex: Exception) {
            AnalyticsClient.errorHandler?.invoke(AnalyticsException("Failed to schedule recurring delivery.", ex))
        }
    }

    private fun runRecurringCheck() {
        triggerBatchCheck()
    }

    private fun runDelayedBatchCheck() {
        triggerBatchCheck()
    }

    private fun triggerBatchCheck() {
        // The lock keeps two scheduler threads from running the read-and-refresh in
        // hasPendingEvents at once; the send itself is handed to the executor.
        synchronized(pendingCount) {
            if (hasPendingEvents()) {
                executor.submit(this::runSendBatch)
            }
        }
    }

    private fun runSendBatch() {
        sendBatch()
    }

    private fun closeQueueIfIdle() {
        // The clear is skipped while a request is in flight.
        if (!requestInFlight.get()) {
            eventQueue.clear()
        }
    }

    private fun encodePayload(data: String): ByteArray {
        // Kotlin's toByteArray encodes as UTF-8, matching the charset that OkHttpEventClient
        // declares.
        return (HEADER_KEY + data).toByteArray()
    }

    private fun cancelQueueClose() {
        queueCloseTask?.cancel(true)
    }
}
