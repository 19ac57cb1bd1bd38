/*
 * Wraps the Adjust SDK. initialize builds a config whose environment follows AppConfig's test
 * flag, then starts the SDK. trackFirstLogin sends one event, guarded by a stored flag. The
 * remaining methods pass push tokens and pause and resume straight to Adjust.
 */
package jp.co.valvilio.magazine.util

import android.content.Context

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel

import ui.attrs.AppConfig

object AdjustHelper {

    /** The form the callers use: AdjustHelper.instance.initialize(...). */
    @JvmField
    val instance = this

    fun initialize(context: Context) {
        // A test app environment reports to Adjust's sandbox, and any other environment reports to
        // production.
        val env = if (AppConfig.getAppEnv().isTestEnv) AdjustConfig.ENVIRONMENT_SANDBOX
        else AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", env)
        config.setLogLevel(LogLevel.SUPRESS)
        Adjust.onCreate(config)
    }

    fun trackFirstLogin(){
        // Send this event only once
        val firstLoginDone = SharedPrefUtil.BOOLEAN_KEY.FIRST_LOGIN_DONE.get()
        // The flag is written only after trackEvent returns, so any later call skips the event.
        if (firstLoginDone) {
            return
        }

        val event = AdjustEvent("YOUR_ADJUST_EVENT_TOKEN")
        Adjust.trackEvent(event)

        // Mark this done so that the event is not sent again
        SharedPrefUtil.BOOLEAN_KEY.FIRST_LOGIN_DONE.set(true)
    }

    fun registerPushToken(token: String, context: Context) {
        Adjust.setPushToken(token, context)
    }

    fun pauseTracking() {
        Adjust.onPause()
    }

    fun resumeTracking() {
        Adjust.onResume()
    }
}
