/*
 * Decides from Firebase Remote Config whether a forced update must be shown and, if so, hands its
 * title, description and store URL to a listener. A Builder collects the context and an optional
 * listener. checkForUpdate starts a fetch and then checks at once against the config values
 * already held. The fetch result is only passed to the companion's completion handler later.
 */
package jp.co.valvilio.magazine.util

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.jvm.JvmStatic

class ForceUpdateChecker(
    private val context: Context,
    private val onUpdateNeededListener: UpdateNeededListener?
) {

    /**
     * True only when a listener is set and the remote value is other than -1 and greater than 347;
     * for example 348 triggers the update, while 347 or -1 does not.
     */
    private fun isForceUpdateRequired(remoteConfig: FirebaseRemoteConfig): Boolean {
        val latestVersionCode =
            remoteConfig.getLong("android_force_update_version")
        return (onUpdateNeededListener != null
                && latestVersionCode != -1L
                && 347L < latestVersionCode)
    }

    fun checkForUpdate() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The fetch completes later through the listener, so the check below reads whatever values
        // the instance holds at this point rather than waiting for this fetch.
        remoteConfig.fetch(0L).addOnCompleteListener { task -> activateOnSuccess(remoteConfig, task) }
        if (isForceUpdateRequired(remoteConfig)) {
            val title = remoteConfig.getString("android_force_update_title")
            val description = remoteConfig.getString("android_force_update_description")
            val storeUrl = DisplayTextUtil.getStoreUrl(context)
            onUpdateNeededListener?.onUpdateNeeded(title, description, storeUrl)
        }
    }

    interface UpdateNeededListener {
        fun onUpdateNeeded(title: String, description: String, updateUrl: String?)
    }

    class Builder constructor(private val context: Context) {
        private var listener: UpdateNeededListener? = null
        fun setUpdateListener(onUpdateNeededListener: UpdateNeededListener?): Builder {
            this.listener = onUpdateNeededListener
            return this
        }

        fun build() = ForceUpdateChecker(context, listener)

        fun buildAndCheck(): ForceUpdateChecker {
            val forceUpdateChecker = build()
            forceUpdateChecker.checkForUpdate()
            return forceUpdateChecker
        }
    }

    companion object {

        private fun activateOnSuccess(remoteConfig: FirebaseRemoteConfig, task: Task<*>) {
            if (task.isSuccessful) {
                remoteConfig.d()
            }
        }

        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }
}
