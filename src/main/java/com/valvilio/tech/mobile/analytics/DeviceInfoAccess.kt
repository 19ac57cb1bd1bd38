package com.valvilio.tech.mobile.analytics

import android.content.Context
import com.valvilio.tech.mobile.analytics.rat.DeviceInfoProvider

/**
 * A helper class for device info access.
 */
object DeviceInfoAccess {

    /**
     * Get the device information.
     */
    fun getDeviceInfo(context: Context) = DeviceInfoProvider.getDeviceInfo(context)

    /**
     * Obtain the SDK version.
     */
    fun getSdkVersion(): String = DeviceInfoProvider.getSdkVersion()
}
