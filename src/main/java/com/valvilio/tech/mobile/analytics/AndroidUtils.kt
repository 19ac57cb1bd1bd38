/*
 * Collects Android helpers for the analytics code: reading the app's ApplicationInfo with its
 * metadata, finding event filter factories named in a classpath properties resource, and
 * registering local broadcast receivers only when LocalBroadcastManager can be loaded. Factory
 * discovery runs in two steps: loadFactoryNames reads the class names, then instantiateFactory is
 * called for each name, and names that fail are dropped. The object keeps no state, so its methods
 * can be called in any order.
 */
package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.IOException
import java.io.InputStream
import java.util.HashSet
import java.util.Properties

internal object AndroidUtils {

    /**
     * Returns an empty string when the intent has no explicit component.
     */
    fun getActivityClassName(intent: Intent) = intent.component?.className ?: ""

    /**
     * Get the application context data.
     */
    fun getApplicationInfo2(context: Context): ApplicationInfo {
        // Application info and its metadata
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the ApplicationInfoFlags overload is used, because the int-flag overload
            // below is deprecated there.
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        } else {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        }
    }

    /**
     * Load the external factories defined by the application.
     *
     * @param loader the class loader that will be used to instantiate the factories.
     * @return the list of the factories, empty if none.
     */
    fun loadFactories(loader: ClassLoader): Collection<EventFilterFactory> {
        // A HashSet keeps factories that are equal by equals and hashCode only once, and it does
        // not keep their order.
        val eventFilterFactories = HashSet<EventFilterFactory>()
        val factoryNames = loadFactoryNames(loader)
        for (filterFactoryName in factoryNames) {
            val filterFactory = instantiateFactory(loader, filterFactoryName)
            if (filterFactory != null) {
                eventFilterFactories.add(filterFactory)
            }
        }
        return eventFilterFactories
    }

    private fun instantiateFactory(
        loader: ClassLoader,
        factoryName: String
    ): EventFilterFactory? {
        return try {
            // newInstance needs an accessible no-arg constructor, and a class that is not an
            // EventFilterFactory gives null instead of throwing.
            val filterFactory = loader.loadClass(factoryName).newInstance()
            if (filterFactory is EventFilterFactory) filterFactory else null
        } catch (classNotFound: ClassNotFoundException) {
            // Each of these four failures gives null, so one bad name is skipped and the other
            // factories still load.
            null
        } catch (classCast: ClassCastException) {
            null
        } catch (illegalAccess: IllegalAccessException) {
            null
        } catch (instantiation: InstantiationException) {
            null
        }
    }

    private fun loadFactoryNames(loader: ClassLoader): List<String> {
        return try {
            // A missing resource leaves the properties empty, so the result is an empty list and
            // not an error.
            val inputStream: InputStream? = loader.getResourceAsStream("analytics.properties")
            val properties = Properties()
            if (inputStream != null) {
                properties.load(inputStream)
                inputStream.close()
            }
            val factories = properties.getProperty("factories", "")
            // The value is split on commas without trimming, so "a.F1,b.F2" gives the two names
            // "a.F1" and "b.F2".
            return if (!factories.isNullOrEmpty()) factories.split(",") else emptyList()
        } catch (e: IOException) {
            // A read failure is logged and, if an error handler is set, passed to it; discovery
            // then returns no names.
            AnalyticsFeature().error(e, "Failed to load factory names")
            AnalyticsClient.errorHandler?.invoke(AnalyticsException("Failed to load factory names", e))
            emptyList()
        }
    }

    @Deprecated(message = "Support for LocalBroadcastManager will be removed. Apps should use {@link Event} instead.")
    fun registerLocalReceiver(
        context: Context,
        receiver: BroadcastReceiver,
        filter: IntentFilter
    ) {
        // The class is checked at runtime before use, and when it is absent no receiver is
        // registered.
        if (isClassAvailable("androidx.localbroadcastmanager.content.LocalBroadcastManager")) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        } else {
            if (isClassAvailable("androidx.localbroadcastmanager.content.LocalBroadcastManager"))
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        }
    }

    private fun isClassAvailable(className: String): Boolean {
        return try {
            // Class.forName loads and initialises the class, and only ClassNotFoundException makes
            // the result false.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
