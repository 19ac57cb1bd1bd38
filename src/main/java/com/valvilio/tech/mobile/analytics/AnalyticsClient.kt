/*
 * An analytics client that checks event names against a block list or filter and passes each
 * allowed event, with metadata built on a coroutine, to every registered EventFilter tracker.
 * Construction registers cache and lifecycle callbacks, creates a session UUID and cookie fetcher,
 * and starts an App Set ID lookup. That lookup is followed by an advertising ID fetch on the
 * executor, and while both are pending fetchInProgress is true, so events wait in pendingEvents.
 * When the advertising ID fetch ends, successfully or not, the flag clears, queued events are
 * replayed through track, and web cookies are updated if web tracking is on. The block list,
 * filter and error handler live in the companion and are shared by all instances.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task
import java.net.HttpCookie
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import common.AnalyticsIdProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Nullable dependencies fall back to real implementations, and the cookie and location helpers are
 * only created on first use.
 */
internal class AnalyticsClient(
    ctx: Context,
    cookieHelper: CookieHelper? = null,
    private val cache: LocalCache = LocalCache.getOrCreate(ctx),
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
    isTest: Boolean = false,
    private val appSetIdClient: AppSetIdClient? = null,
    observer: AppLaunchTracker? = null,
    locationProvider: LocationProvider? = null
) : AnalyticsApi() {

    /**
     * Creates a client with default dependencies.
     */
    constructor(ctx: Context, isTest: Boolean) : this(ctx, CookieHelper(), isTest = isTest)

    /**
     * Every later call uses the application context, so a passed-in Activity is not kept by this
     * client.
     */
    private var context: Context = ctx.applicationContext

    private val logger = AnalyticsFeature()

    /**
     * Holds at most one tracker per runtime class, a rule enforced by addTracker, and each
     * dispatched event goes to every entry.
     */
    private val trackers = ArrayList<EventFilter>()

    private val lifecycleObserver: AppLaunchTracker = observer ?: AppLaunchTracker(context)

    /**
     * Created lazily, and buildMetaData only touches it after the tracking flag and session check
     * both pass.
     */
    private val locationManager by lazy { locationProvider ?: LocationProvider(context) }

    private val webCookie by lazy { cookieHelper ?: CookieHelper() }

    /**
     * Replaced by endSession and written into each event's metadata as category.
     */
    private var sessionId: String = ""
    private val sessionStart = Date()
    private var trackLastKnownLocation = true

    /**
     * The value 10 is only the initial capacity, not a limit; the list fills while a fetch is in
     * progress and is emptied by flushPendingEvents.
     */
    val pendingEvents = ArrayList<Event>(10)
    /**
     * Set before the App Set request and cleared only in fetchAdvertisingId's finally block, so it
     * spans both lookups.
     */
    private val fetchInProgress = AtomicBoolean(false)
    private val trackWeb = AtomicBoolean(false)

    @VisibleForTesting
    var coroutineContext: CoroutineContext = Dispatchers.IO
        private set

    var advertisingId: String? = null
        private set

    var appSetId: String? = null
        private set

    private var cookieManager: CookieFetcher

    init {
        // Test mode switches the dispatcher and queues a test event
        if (isTest) {
            // Unconfined starts launched coroutines in the calling thread, and the test event is
            // replayed once the ID fetches finish.
            coroutineContext = Dispatchers.Unconfined
            pendingEvents.add(Event("test", null))
        }

        CacheInitializer(cache).register(context)

        lifecycleObserver.registerLifecycleCallbacks(context)

        SdkInitializer().register(context)

        sessionId = generateSessionId()
        val endpoint = RatEndpointProvider.getEndpoint(context)
        cookieManager = CookieFetcher.create(context, endpoint)

        fetchAppSetId()

        val classLoader = AnalyticsClient::class.java.classLoader
        // A duplicate tracker class makes addTracker throw, which fails construction.
        AndroidUtils.loadFactories(classLoader!!).forEach { addTracker(it.createEventFilter(context)) }
    }

    /**
     * Returns whether the event is blocked from being tracked.
     */
    private fun isEventBlocked(eventName: String): Boolean {
        // A custom filter, when present, fully replaces the block list, and a false result blocks
        // the event. For example, a filter that returns false for "click" drops "click" even if
        // the list is empty.
        eventFilter?.run { return !this(eventName) }

        return blockedEvents.contains(eventName)
    }

    private fun fetchAdvertisingId() {
        try {
            // This is a blocking Play services call, so it runs on the executor and not on the
            // caller's thread.
            val adId = AdvertisingIdClient.getAdvertisingIdInfo(context)
            advertisingId = adId.id
        } catch (e: Exception) {
            logger.error(e, "Retrieving Google advertising ID failed")
            errorHandler?.invoke(AnalyticsException("Retrieving Google advertising ID failed", e))
        } finally {
            // The finally block means a failed advertising ID lookup still releases the queue;
            // advertisingId then stays null in metadata and cookies.
            fetchInProgress.set(false)
            flushPendingEvents()

            if (trackWeb.get()) {
                webCookie.updateCookies(
                    null,
                    DeviceIdentifier.getIdentifier(),
                    advertisingId
                )
            }
        }
    }

    private fun fetchAppSetId() {
        // Raised before the request so every event tracked from here until the advertising ID
        // fetch ends is queued.
        fetchInProgress.set(true)

        val client: AppSetIdClient = appSetIdClient ?: AppSet.getClient(context)
        val provider = client.appSetIdInfo
        provider.addOnCompleteListener(::onAppSetIdComplete)
    }

    private fun onAppSetIdComplete(currTask: Task<AppSetIdInfo>) {
        if (currTask.isSuccessful) {
            appSetId = currTask.result.id
        } else {
            logger.error(currTask.exception, "Retrieving Google App Set ID failed")
            errorHandler?.invoke(
                AnalyticsException("Retrieving Google App Set ID failed", currTask.exception)
            )
        }
        // Runs on both success and failure, so the advertising ID fetch always follows the App Set
        // lookup.
        scheduleAdIdFetch()
    }

    private fun flushPendingEvents() {
        logger.debug("Processing %d Pending Events \uD83C\uDF89!", pendingEvents.size)
        with(pendingEvents) {
            try {
                // Each event goes back through track, so the block rules are checked again. The
                // flag is already false, so each event is launched at once.
                this.forEach {
                    track(it)
                }
            } catch (e: Exception) {
                logger.warn(
                    e,
                    "\uD83D\uDCA5 %d pending events were dropped from processing. " +
                            "This should not happen, please report it to the analytics SDK team ",
                    pendingEvents.size
                )
                errorHandler?.invoke(
                    AnalyticsException(
                        "Pending ${pendingEvents.size} events were dropped from processing",
                        e
                    )
                )
            }
            // Runs after success or failure, so an exception part-way drops every remaining queued
            // event.
            clear()
        }
    }

    /**
     * Adds the tracker and throws an [IllegalArgumentException] if a tracker of the same class
     * has already been added.
     */
    fun addTracker(tracker: EventFilter) {
        trackers.forEach {
            // This compares exact runtime classes, so a subclass of an existing tracker is still
            // accepted.
            require(tracker::class.java != it::class.java) {
                "Tracker is already added."
            }
        }

        trackers.add(tracker)
    }

    @VisibleForTesting
    fun dispatchEvent(event: Event) {
        if (fetchInProgress.get()) {
            pendingEvents.add(event)
        } else {
            // Each event gets its own coroutine, and metadata is built when the coroutine runs,
            // not when track was called.
            CoroutineScope(coroutineContext).launch {
                val currentMetaData = buildMetaData()

                logger.debug("\u2699\ufe0f Processing event %s", event.name)
                val isProcessed = runTrackers(event, currentMetaData)
                if (!isProcessed) {
                    logger.debug("No tracker processed event: %s", event.name)
                }
            }
        }
    }

    override fun track(event: Event) {
        // A "_rem_visit" carrying "ref_model" is judged under the name "_rem_applink". If
        // "_rem_applink" is blocked, that event is dropped, while a "_rem_visit" without
        // "ref_model" is checked under its own name.
        val isRemVisit =
            event.name == "_rem_visit" && event.parameters.containsKey("ref_model")
        if ((isRemVisit && isEventBlocked("_rem_applink")) ||
            (!isRemVisit && isEventBlocked(event.name))
        ) return

        dispatchEvent(event)
    }

    /**
     * The fields combine cache values, the fetched identifiers (which may still be null), the
     * session values and the lifecycle tracker's launch info.
     */
    private suspend fun buildMetaData(): EventMetaData = withContext(coroutineContext) {
        val launchInfo = lifecycleObserver.launchInfo
        EventMetaData().apply {
            loginType = EventMetaData.LoginType.fromName(cache.loginMethod)
            sendMode = EventMetaData.SendMode.fromName(cache.logoutMethod)
            sessionId = cache.userId
            optedOut = cache.isLoggedIn
            screenName = advertisingId
            category = this@AnalyticsClient.sessionId
            startTime = sessionStart
            pageTitle = DeviceIdentifier.getIdentifier()
            pageName = appSetId

            // The checks short-circuit left to right, so the location provider is only created
            // when tracking is on and a session has started.
            location = if (trackLastKnownLocation &&
                lifecycleObserver.isSessionStarted &&
                locationManager.isLocationEnabled
            ) {
                locationManager.getLocationHolder().location
            } else {
                null
            }

            action = fetchDeviceId()
            appId = launchInfo.lastVersion
            retryCount = launchInfo.lastVersionLaunches
            timestamp = launchInfo.initialLaunchDate
            endTime = launchInfo.lastLaunchDate
            sentTime = launchInfo.lastUpdateDate
            currentActivity = launchInfo.currentActivity
            label = ""
            // Defaults to internal when there is no current activity or intent.
            var isExternal = false
            currentActivity?.get()?.run {
                val currentIntent = this.intent
                currentIntent?.let { intent ->
                    val launchActivity = lifecycleObserver.launchActivity
                    val intentName: CharSequence = AndroidUtils.getActivityClassName(intent)
                    isExternal = intentName.isNotEmpty() && launchActivity != intentName
                    // For example, with launch activity A, an intent naming B with ACTION_MAIN
                    // gives "external", while the same intent with another action gives
                    // "internal".
                    isExternal = isExternal && Intent.ACTION_MAIN == intent.action
                }
            }
            label = if (isExternal) "external" else "internal"
            referrer = cache.easyId
        }
    }

    private fun generateSessionId(): String = UUID.randomUUID().toString()

    override fun onAppTerminated() {
        webCookie.clearUserCookie(webCookie.config.getDomain())
    }

    override fun setWebTracking(trackWeb: Boolean) {
        this.trackWeb.set(trackWeb)

        // Enabling web tracking while a fetch runs leaves the cookie update to
        // fetchAdvertisingId's finally block, and disabling it clears the user cookie at once.
        when {
            this.trackWeb.get() && !fetchInProgress.get() -> webCookie.updateCookies(
                null,
                DeviceIdentifier.getIdentifier(),
                advertisingId
            )
            !this.trackWeb.get() -> onAppTerminated()
        }
    }

    /**
     * A null ID from the provider becomes an empty string.
     */
    private fun fetchDeviceId(): String = AnalyticsIdProvider.provider().id() ?: ""

    private suspend fun runTrackers(
        event: Event,
        currentMetaData: EventMetaData
    ): Boolean = withContext(coroutineContext) {
        var processed = false
        // forEach is used rather than any, so every tracker sees the event even after one accepts
        // it.
        trackers.forEach {
            if (it.accept(event, currentMetaData)) processed = true
        }

        processed
    }

    private fun scheduleAdIdFetch() {
        // The single-thread executor runs fetches one at a time in submission order.
        executor.submit {
            fetchAdvertisingId()
        }
    }

    override fun fetchRatCookies(
        callback: (HttpCookie) -> Unit,
        fetchError: (Exception) -> Unit
    ) {
        // Null cookies are filtered out, so callback only receives non-null values.
        cookieManager.fetch({ cookie -> cookie?.let(callback) }, fetchError)
    }

    override fun endSession() {
        // sessionStart is not reset, so startTime in later metadata keeps the construction time.
        sessionId = generateSessionId()
    }

    override fun setRatCookiesGlobally(shouldSetRatCookiesGlobally: Boolean) {
        cookieManager.result.setEnabled(shouldSetRatCookiesGlobally)
    }

    override fun setLocationTracking(trackLastKnownLocation: Boolean) {
        // Read on every metadata build, so the change applies to events processed afterwards.
        this.trackLastKnownLocation = trackLastKnownLocation
    }

    override fun setWebViewAppUserAgentEnabled(enabled: Boolean) {
        // The flag is held in the companion and so is shared by all instances.
        trackingEnabled = enabled
    }

    companion object {

        /**
         * Returns the same list object, so callers that change it change the block list.
         */
        @get:VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        internal val blockedEventList: ArrayList<String>
            get() = blockedEvents

        /**
         * Replaces the contents in place, so an empty list unblocks every name unless eventFilter
         * is set.
         */
        internal fun replaceBlockedEvents(events: List<String>) {
            blockedEventList.clear()
            blockedEventList.addAll(events)
        }

        private var eventFilter: ((eventName: String) -> Boolean)? = null
        /**
         * Receives wrapped AnalyticsExceptions for ID lookup failures and dropped pending events.
         */
        internal var errorHandler: ((exception: Exception) -> Unit)? = null
        internal val errorHandlerFunction: ((exception: Exception) -> Unit)?
            get() = errorHandler

        private val blockedEvents = ArrayList<String>()
        private var trackingEnabled: Boolean = true
    }
}
