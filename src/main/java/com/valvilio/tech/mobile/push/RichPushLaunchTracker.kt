/*
 * Registers activity lifecycle callbacks on the application. They start PushManager on each resume
 * and, on an activity's first creation, take a notification id from its launch intent action to
 * record a push open and dismiss the notification.
 */
package com.valvilio.tech.mobile.push

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

internal class RichPushLaunchTracker {

    internal companion object RichPushLaunchTrackerCompanion

    private val lifecycleCallbacks = LaunchActivityCallbacks()

    fun register(context: Context) {
        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    inner class LaunchActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            PushManager.getInstance().start()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Restored activities are skipped, so each launch is tracked at most once.
            if (savedInstanceState != null) return
            val action = activity.intent.action
            action?.apply {
                // Only actions that contain launch_app and not MAIN go on.
                if (contains("MAIN")
                        .or(!action.contains("launch_app"))
                ) return

                // Banner launches carry the id as an extra keyed by the action plus
                // notification_id. Default actions use everything after the first 17 characters,
                // and other actions strip the media or button_01 launch_app prefix.
                val id: String? = if (action.contains("banner_containerlaunch_app")) {
                    activity.intent.getStringExtra(action + "notification_id")
                } else if (action.contains("default")) {
                    action.substring(17)
                } else {
                    val type =
                        if (action.contains("com.valvilio.tech.mobile.push.rich.media_action")) "com.valvilio.tech.mobile.push.rich.media_action" else "com.valvilio.tech.mobile.push.rich.button_01_action"
                    extractActionSuffix(action, type + "launch_app")
                }
                RichPushComponentUtil.trackPushOpenCountEvent(activity, activity.intent, id)

                // Default-action launches still count as opens but leave the notification posted.
                if (!action.contains("default") && id != null) {
                    RichPushComponentUtil.cancelNotification(
                        activity,
                        RichPushComponentUtil.parseNotificationId(id)
                    )
                }
            }
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        /**
         * Cuts by length alone, so the action must start with type for the result to be the id.
         */
        private fun extractActionSuffix(action: String?, type: String): String? =
            action?.substring(type.length)
    }
}
