package app.info

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.VisibleForTesting
import app.logging.Logger

@VisibleForTesting
internal data class RealAppInfo(val name: String, val version: String?) : AppInfo() {

    /**
     * Uses the package name as the app name; version may be null if lookup fails.
     */
    constructor(context: Context) : this(context.packageName, loadVersionName(context))

    companion object {

        private val TAG = AppInfo::class.java.name

        /**
         * Gets the version name of the [PackageInfo] of this application. In case of an error, a null
         * value is returned.
         */
        private fun loadVersionName(context: Context): String? {
            try {
                // Looks up this app's own package, so NameNotFoundException is not expected but
                // must still be caught.
                return context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (nnfE: PackageManager.NameNotFoundException) {
                Logger(TAG).warnWithCause(nnfE, "Failed to load current app version")
            }

            return null
        }
    }

}
