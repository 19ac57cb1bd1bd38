/*
 * Gson-mapped flag for the uninstall-tracking push, defaulting to 0.
 */
package app.notification

import com.google.gson.annotations.SerializedName

class UninstallTracking {
    @SerializedName("_uninstall_tracking_push")
    @JvmField
    var uninstallTrackingPush = 0
}
