/*
 * Every getter asks the platform services at call time. Nothing is cached except the service
 * handles, which are taken once at construction. Battery values come from the sticky battery
 * broadcast, read again on each call. The companion builds a new provider on every call and hands
 * out the SDK version string.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the device's state that the RAT tracker attaches to each event (battery, screen, locale,
 * network and SIM), from the platform's services. A value that can't be read is null, or -1
 * where the tracker expects a number.
 */
class DeviceInfoProvider(context: Context) {

    /**
     * wifiStandardName is the platform's Wi-Fi standard number written as text, or null before
     * Android 11. The SSID is passed on exactly as the platform reports it.
     */
    class WifiDetails(val ssid: String?, val rssi: Int, val wifiStandardName: String?)

    /**
     * Holding the application context keeps an Activity from staying referenced. The passed
     * context is used only when applicationContext is null.
     */
    private val context = context.applicationContext ?: context
    private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private val connectivity =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    private fun battery(): Intent? =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    /** Charge level between 0 and 1, -1.0 when unknown. */
    fun getBatteryLevel(): Double {
        // registerReceiver with a null receiver only returns the last sticky battery intent.
        // Example: level 45 and scale 100 give 0.45. A missing or zero scale returns -1.0 instead
        // of dividing by zero.
        val intent = battery() ?: return -1.0
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        return if (level < 0 || scale <= 0) -1.0 else level.toDouble() / scale
    }

    fun getBatteryVoltage(): Int? = battery()?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)?.takeIf { it >= 0 }

    /**
     * Int.MIN_VALUE serves as the "missing" marker because a temperature can be negative, so -1
     * could be a real reading.
     */
    fun getBatteryTemperature(): Int? =
        battery()?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)?.takeIf { it != Int.MIN_VALUE }

    /**
     * A full battery counts as charging. When no battery intent is available, the status is -1 and
     * the result is false.
     */
    fun isCharging(): Boolean {
        val status = battery()?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    /**
     * The offset at the current instant includes daylight saving. Example: an offset of 19,800,000
     * ms divided by 3,600,000 gives 5.5.
     */
    fun getTimezoneOffsetHours(): Double =
        TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3_600_000.0

    /**
     * Width comes first, giving strings such as "1080x2340".
     */
    fun getScreenResolution(): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    fun getOsVersion(): String = "Android " + Build.VERSION.RELEASE

    /** "P" for portrait, "L" for landscape. */
    fun getScreenOrientation(): String =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "L" else "P"

    /**
     * This is Locale.toString's underscore form, such as "en_US".
     */
    fun getLocale(): String = Locale.getDefault().toString()

    fun getDeviceName(): String = Build.MODEL

    fun getRadioVersion(): String? = Build.getRadioVersion()

    /**
     * Returns true only when the active network declares internet capability. A missing manager or
     * no active network gives false.
     */
    fun isConnected(): Boolean {
        val manager = connectivity ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun getCarrierName(): String? = telephony?.networkOperatorName?.takeIf { it.isNotEmpty() }

    /**
     * This returns the same value as getSimOperatorName, just as getCarrierName matches
     * getNetworkOperatorName.
     */
    fun getOtherCarrierName(): String? = telephony?.simOperatorName?.takeIf { it.isNotEmpty() }

    /** The mobile network's type (TelephonyManager.NETWORK_TYPE_*), -1 when unknown. */
    fun getNetworkBandwidthType(): Int = try {
        // Reading the data network type needs the phone-state permission. Without it, the
        // SecurityException leads to -1.
        telephony?.dataNetworkType ?: -1
    } catch (e: SecurityException) {
        -1
    }

    /** The transport of the active network (NetworkCapabilities.TRANSPORT_*), -1 when offline. */
    fun getConnectionType(): Int {
        val manager = connectivity ?: return -1
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return -1
        // The first transport in this order wins, so a network that reports Wi-Fi plus another
        // transport gives TRANSPORT_WIFI. Any transport not in the list gives -1.
        return listOf(
            NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH
        ).firstOrNull { capabilities.hasTransport(it) } ?: -1
    }

    @Suppress("DEPRECATION")
    fun getWifiInfo(): WifiDetails? = try {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        wifi?.connectionInfo?.let {
            // The standard is returned as decimal text, for example "6", and only from Android 11
            // on.
            val standard = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) it.wifiStandard.toString() else null
            WifiDetails(it.ssid, it.rssi, standard)
        }
    } catch (e: SecurityException) {
        // A missing permission yields null, the same as having no connection info.
        null
    }

    fun isRoaming(): Boolean? = telephony?.isNetworkRoaming

    /**
     * A negative carrier id (unknown) becomes null, and so does any result before Android 9.
     */
    fun getSimCarrierId(): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) telephony?.simCarrierId?.takeIf { it >= 0 } else null

    fun getSimCarrierIdName(): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) telephony?.simCarrierIdName?.toString() else null

    fun getSimOperatorName(): String? = telephony?.simOperatorName?.takeIf { it.isNotEmpty() }

    /**
     * This is the SIM's numeric country and network code. An empty string becomes null, as in the
     * other operator getters.
     */
    fun getSimOperator(): String? = telephony?.simOperator?.takeIf { it.isNotEmpty() }

    fun getNetworkOperatorName(): String? = telephony?.networkOperatorName?.takeIf { it.isNotEmpty() }

    fun getNetworkOperator(): String? = telephony?.networkOperator?.takeIf { it.isNotEmpty() }

    companion object {
        /** The SDK version that RatTracker sends as "ver". */
        private const val SDK_VERSION = "10.1.1"

        /**
         * Each call builds a new provider, so its service handles are fetched again.
         */
        fun getDeviceInfo(context: Context) = DeviceInfoProvider(context)

        fun getSdkVersion(): String = SDK_VERSION
    }
}
