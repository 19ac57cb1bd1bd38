/*
 * Records launch history in a preference store and turns activity lifecycle callbacks into
 * analytics events. Construction reads the stored initial, last-launch and last-update dates and
 * the last version with its launch count, builds LaunchInfo from them, then writes this launch's
 * values back and decides whether this is a first launch or a version change. After
 * registerLifecycleCallbacks, LifecycleCallbacks sends first-run, install, update and launch
 * events on the first activity start of a session. It sends a visit event on a resume that follows
 * a start, and it calls end-session or termination when its started/stopped or created/destroyed
 * counters balance.
 */
package com.valvilio.tech.mobile.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.Date
import common.AnalyticsIdProvider
import common.PreferenceStore

internal class AppLaunchTracker(context: Context) {

    /**
     * May be null; then no version is written, and a stored version still differs from it, so the
     * change flag is set without persisting anything.
     */
    private val currentVersion: String?
        get() {
            return AnalyticsIdProvider.getAppInfo().getVersion()
        }

    val launchInfo: LaunchInfo
    val launchActivity: String
    private var isLaunchPending: Boolean = true
    private var isVersionChanged: Boolean = false
    var isSessionStarted: Boolean = false
        private set
    private var isFirstLaunch: Boolean = false

    private val lifecycleCallbacks = LifecycleCallbacks()

    init {
        val now = Date()
        val version = currentVersion
        launchActivity = resolveLaunchActivity(context)

        val preferenceStore = PreferenceStore

        // A missing key yields -1, which dateOrFallback replaces with this same now instance, so
        // initialLaunchDate == now below detects a first launch.
        val initialLaunchDate =
            preferenceStore.getLong(
                context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "initialLaunchDate", -1L
            ).dateOrFallback(now)
        val lastUpdateDate =
            preferenceStore.getLong(
                context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "lastUpdateDate", -1L
            ).dateOrFallback(now)
        val lastLaunchDate =
            preferenceStore.getLong(
                context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "lastLaunchDate", -1L
            ).dateOrFallback(now)
        val lastVersionLaunches =
            preferenceStore.getInt(
                context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "lastVersionLaunches", 0
            )
        var lastVersion =
            preferenceStore.getString(
                context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "lastVersion", null
            )
        // On the first run with a known version, the version is stored up front so it compares
        // equal below and the launch is counted rather than treated as an update.
        if (lastVersion == null && version != null) {
            preferenceStore.putString(context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "lastVersion", version)
            lastVersion = version
        }
        // Apart from a freshly seeded lastVersion, LaunchInfo gets the values read before this
        // launch's writes: with 4 stored launches it reports 4 while 5 is written below.
        launchInfo = LaunchInfo(lastVersion, lastVersionLaunches, initialLaunchDate,
            lastLaunchDate, lastUpdateDate)

        isFirstLaunch = initialLaunchDate == now
        if (isFirstLaunch) {
            preferenceStore.putLong(
                context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "initialLaunchDate", now.time
            )
        }
        // Example: stored 1.0 and current 1.1 set the flag, store 1.1, stamp lastUpdateDate and
        // reset the launch count to 1; an unchanged version increments the count instead.
        isVersionChanged = lastVersion != version
        if (isVersionChanged) {
            if (version != null) {
                preferenceStore.putString(context, "com.valvilio.esd.sdk.analytics.launchInformation",
                    "lastVersion", version)
                preferenceStore.putLong(
                    context, "com.valvilio.esd.sdk.analytics.launchInformation",
                    "lastUpdateDate", now.time
                )
                preferenceStore.putInt(context, "com.valvilio.esd.sdk.analytics.launchInformation",
                    "lastVersionLaunches", 1)
            }
        } else {
            preferenceStore.putInt(
                context, "com.valvilio.esd.sdk.analytics.launchInformation",
                "lastVersionLaunches", lastVersionLaunches + 1
            )
        }
        preferenceStore.putLong(
            context, "com.valvilio.esd.sdk.analytics.launchInformation",
            "lastLaunchDate", now.time
        )
        unregisterLifecycleCallbacks(context)
    }

    private fun resolveLaunchActivity(context: Context) =
        context.packageName?.let { context.packageManager.getLaunchIntentForPackage(it) }?.let { AndroidUtils.getActivityClassName(it) }
            ?: ""

    private fun unregisterLifecycleCallbacks(context: Context) =
        (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(lifecycleCallbacks)

    /**
     * Must be called before lifecycle events are produced; this and the call in init cast
     * applicationContext to Application, which throws ClassCastException if it is not one.
     */
    fun registerLifecycleCallbacks(context: Context) =
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(lifecycleCallbacks)

    internal class LaunchInfo(
        val lastVersion: String?,
        val lastVersionLaunches: Int,
        val initialLaunchDate: Date,
        val lastLaunchDate: Date,
        val lastUpdateDate: Date
    ) {
        // Held weakly so tracking does not keep an activity from being garbage collected;
        // setCurrentActivity(null) still stores a wrapper around null.
        var currentActivity: WeakReference<Activity>? = null
            private set

        val trackedActivity: WeakReference<Activity>?
            get() = currentActivity

        fun setCurrentActivity(nextPage: Activity?) {
            currentActivity = WeakReference(nextPage)
        }
    }

    /**
     * Maps the -1 used for absent preference keys to the fallback date.
     */
    private fun Long.dateOrFallback(fallback: Date) = if (this != -1L) {
        Date(this)
    } else {
        fallback
    }

    internal inner class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        /**
         * Started/stopped counts decide when a session ends; created/destroyed counts decide when
         * the app counts as terminated.
         */
        private var startedCount = 0
        private var stoppedCount = 0
        private var createdCount = 0
        private var destroyedCount = 0
        private var awaitingResume = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdCount++
        }

        override fun onActivityStarted(activity: Activity) {
            startedCount++
            launchInfo.setCurrentActivity(activity)
            // Only the first start of a session sends events; the first-launch and version-change
            // flags are cleared, so those events are sent at most once per tracker.
            if (!isSessionStarted) {
                if (isFirstLaunch) {
                    Event(EVENT_FIRST_RUN, null).send()
                    Event(EVENT_INSTALL, null).send()
                    isFirstLaunch = false
                }
                if (isVersionChanged) {
                    Event(EVENT_UPDATE, null).send()
                    Event(EVENT_INSTALL, null).send()
                    isVersionChanged = false
                }
                Event(EVENT_LAUNCH, null).send()
                isSessionStarted = true
            }
            // Marks that the next resume follows a start, so a resume after only a pause sends no
            // visit event.
            awaitingResume = true
        }

        override fun onActivityResumed(activity: Activity) {
            launchInfo.setCurrentActivity(activity)
            if (isLaunchPending) {
                if (awaitingResume) {
                    // The intent's data URI is parsed for referral details; a visit event is sent
                    // either way, carrying the details only when they are valid.
                    val intentData: Uri? = activity.intent.data
                    val referralDetails: ReferralDetails? =
                        intentData?.let { ReferralParser.parse(it) }

                    if (referralDetails != null && referralDetails.isValid) {
                        Event(EVENT_REFERRAL_VISITED, mapOf(EVENT_REFERRAL_VISITED_REF_ATTR to referralDetails)).send()
                    } else {
                        // For anything else (there is no referral, or it is invalid),
                        // the Event is logged without a referral acquisition.
                        Event(EVENT_REFERRAL_VISITED, null).send()
                    }
                }
            }
            awaitingResume = false
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
            // The session ends once every started activity has stopped, e.g. after two starts and
            // two stops; the reset flag lets the next start send a new launch event.
            stoppedCount++
            isSessionStarted = startedCount > stoppedCount
            if (!isSessionStarted) {
                Event(EVENT_END_SESSION, null).send()
                AnalyticsApi.requireInstance()?.endSession()
            }
            if ((launchInfo.trackedActivity as Any?) == activity) {
                launchInfo.setCurrentActivity(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            destroyedCount++
            if (createdCount <= destroyedCount) {
                AnalyticsApi.requireInstance()?.onAppTerminated()
            }
        }
    }

    /**
     * Event names sent by LifecycleCallbacks; ref_model is the attribute key that carries
     * ReferralDetails in the visit event.
     */
    companion object {
        private const val EVENT_FIRST_RUN = "_rem_init_launch"
        private const val EVENT_INSTALL = "_rem_install"
        private const val EVENT_UPDATE = "_rem_update"
        private const val EVENT_LAUNCH = "_rem_launch"
        private const val EVENT_END_SESSION = "_rem_end_session"
        private const val EVENT_REFERRAL_VISITED = "_rem_visit"
        private const val EVENT_REFERRAL_VISITED_REF_ATTR = "ref_model"
    }

}
