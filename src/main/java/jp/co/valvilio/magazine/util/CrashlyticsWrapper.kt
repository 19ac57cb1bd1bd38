package jp.co.valvilio.magazine.util

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsWrapper {

    /** The form the Java callers use: CrashlyticsWrapper.instance.recordException(...). */
    @JvmField
    val instance = this
    /**
     * True where the build set up Firebase (its project's config), so every call below reaches
     * Crashlytics; without it Crashlytics can't start and the calls do nothing.
     */
    private val enabled get() = runCatching { FirebaseApp.getInstance() }.isSuccess

    fun log(msg: String) {
        if (enabled) FirebaseCrashlytics.getInstance().log(msg)
    }

    fun recordException(throwable: Throwable) {
        if (enabled) FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    fun setCustomKey(key: StringKey, value: String) {
        if (enabled) FirebaseCrashlytics.getInstance().setCustomKey(key.name, value)
    }

    fun setUserIdentifier(identifier: String) {
        if (enabled) FirebaseCrashlytics.getInstance().setUserId(identifier)
    }

    fun setCollectionEnabled() {
        if (enabled) FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    /**
     * The enum name is sent as the Crashlytics key string.
     */
    enum class StringKey { AQF_DEVICE_ID, AQF_ISSUE_ID, RAKUTEN_LOGIN_ID }
}
