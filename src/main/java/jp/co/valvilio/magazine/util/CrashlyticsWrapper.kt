/*
 * Routes Crashlytics logs, exceptions, custom keys and the user id through one object. Each call
 * is skipped while enabled is false, except setCollectionEnabled, which always turns collection
 * on.
 */
package jp.co.valvilio.magazine.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsWrapper {

    /** The form the Java callers use: CrashlyticsWrapper.instance.recordException(...). */
    @JvmField
    val instance = this
    private val enabled = true

    fun log(msg: String) {
        if (enabled) FirebaseCrashlytics.getInstance().log(msg)
    }

    fun recordException(throwable: Throwable) {
        if (enabled) FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    fun setCustomKey(key: StringKey, value: String) {
        // The enum constant's name is the key string sent, so renaming a constant changes the key
        // in reports.
        if (enabled) FirebaseCrashlytics.getInstance().setCustomKey(key.name, value)
    }

    fun setUserIdentifier(identifier: String) {
        if (enabled) FirebaseCrashlytics.getInstance().setUserId(identifier)
    }

    fun setCollectionEnabled() =
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

    enum class StringKey { AQF_DEVICE_ID, AQF_ISSUE_ID, RAKUTEN_LOGIN_ID }
}
