package com.valvilio.tech.mobile.analytics.rat

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The values of the RAT payload that don't change while the app runs: the package name, app
 * and SDK information, the Android ID, the installation's GUID and the local-time format.
 */
internal class RatStaticInfo private constructor(context: Context) {

    val packageName: String = context.packageName

    @SuppressLint("HardwareIds")
    val androidId: String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    val guid: String = GuidFileStore.getGuid(context)

    /** Package, version and target SDK of the app, sent with the install event. */
    val appInfo: String

    /** The analytics SDK's version, sent with install and update events. */
    val sdkInfo: Map<String, Any?> = mapOf("sdk_info" to mapOf("analytics" to DeviceInfoProvider.getSdkVersion()))

    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    init {
        val version = try {
            context.packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        appInfo = "{\"package\":\"$packageName\",\"version\":\"${version ?: ""}\"," +
            "\"target_sdk\":${context.applicationInfo.targetSdkVersion}}"
    }

    companion object {
        private var instance: RatStaticInfo? = null

        @Synchronized
        fun getInstance(context: Context): RatStaticInfo =
            instance ?: RatStaticInfo(context).also { instance = it }
    }
}
