package common

import android.content.Context
import com.valvilio.tech.mobile.analytics.DeviceIdentifier

/**
 * The identifiers that analytics events carry: the device's (hashed) identifier, which
 * DeviceIdentifier keeps, and the app's version. initialize() is called when analytics starts.
 */
object AnalyticsIdProvider {

    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun provider(): IdSource = IdSource

    fun getAppInfo(): AppInfo = AppInfo

    object IdSource {
        fun id(): String? = DeviceIdentifier.getIdentifier()
    }

    object AppInfo {
        /** The app's version name, or null before initialize(). */
        fun getVersion(): String? = context?.let {
            it.packageManager.getPackageInfo(it.packageName, 0).versionName
        }
    }
}
