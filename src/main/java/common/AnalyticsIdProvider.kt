package common

import android.content.Context
import android.content.pm.PackageManager

/**
 * Holds the host application's information that the analytics SDK attaches to its events: the
 * version name, read once when the SDK starts (AnalyticsInitContentProvider).
 */
object AnalyticsIdProvider {

    class AppInfo(private val version: String?) {
        fun getVersion(): String? = version

        /** The application version that AnalyticsClient puts in each event's app_ver. */
        fun id(): String? = version
    }

    private var appInfo = AppInfo(null)

    fun initialize(context: Context) {
        appInfo = try {
            AppInfo(context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            AppInfo(null)
        }
    }

    fun getAppInfo(): AppInfo = appInfo

    fun provider(): AppInfo = appInfo
}
