/*
 * Receives local broadcasts about user login, logout and ID changes and about discover preview and
 * page actions, stores login state in the LocalCache given to the constructor, and turns most
 * actions into Event objects sent under fixed names. register must be called with a Context before
 * onReceive gets anything. It lists the same ten actions the when block handles, so an action
 * added to one place must be added to the other. Each cache update is one CacheEditor chain ending
 * in apply, so a branch's fields are staged and written together.
 */
package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.HashMap

@Deprecated(message = "Support for LocalBroadcastManager will be removed. Apps should use {@link Event} instead")
class CacheInitializer(private val cache: LocalCache) : BroadcastReceiver() {
    private val logger = AnalyticsFeature()

    override fun onReceive(context: Context?, intent: Intent) {
        // Intents without an action are dropped here, and an action that matches no branch below
        // does nothing.
        if (intent.action == null) return

        when (intent.action) {
            "com.valvilio.esd.sdk.events.user.login" -> {
                // getStringExtra gives null when the extra is absent, and that null is stored as
                // the login method.
                val loginMethod: String? = intent.getStringExtra("loginMethod")
                // edit returns a new CacheEditor whose setters only stage values; nothing is
                // written until apply.
                cache.edit()
                    .setLoggedIn(true)
                    .setLoginMethod(loginMethod)
                    .apply()
                Event("_rem_login", null).send()
            }
            "com.valvilio.esd.sdk.events.user.easyid" -> {
                // The broadcast ID replaces any stored one and the easy ID is cleared, so
                // LocalCache.easyId reads null afterwards.
                cache.edit()
                    .setBroadcastedUserId(intent.getStringExtra("easyid"))
                    .setEasyId(null)
                    .apply()
            }
            "com.valvilio.esd.sdk.events.user.logout" -> {
                val logoutMethod: String? = intent.getStringExtra("logoutMethod")
                // Logout clears everything the login and ID branches set and stores only the
                // logout method; with broadcastedUserId cleared, LocalCache.userId depends only on
                // the "userId" key.
                cache.edit()
                    .setLoggedIn(false)
                    .setLoginMethod(null)
                    .setLogoutMethod(logoutMethod)
                    .setBroadcastedUserId(null)
                    .setEasyId(null)
                    .apply()
                Event("_rem_logout", null).send()
            }
            "com.valvilio.esd.sdk.events.discover.visitpreview" -> Event("_rem_discover_discoverpreview_visit", null).send()
            "com.valvilio.esd.sdk.events.discover.redirectpreview" -> {
                // A key is added only when its extra is present, and a present extra with a null
                // value becomes "". For example, an intent with only prApp="x" sends the map
                // {prApp=x}, and an intent with neither extra sends an empty map rather than null.
                var redirectPreviewMap = HashMap<String, String>()
                if (intent.hasExtra("prApp")) {
                    redirectPreviewMap.put("prApp", intent.getStringExtra("prApp") ?: "")
                }

                if (intent.hasExtra("prStoreUrl")) {
                    redirectPreviewMap.put("prStoreUrl", intent.getStringExtra("prStoreUrl") ?: "")
                }
                Event("_rem_discover_discoverpreview_redirect", redirectPreviewMap).send()
            }
            "com.valvilio.esd.sdk.events.discover.showmorepreview" -> Event("_rem_discover_discoverpreview_showmore", null).send()
            "com.valvilio.esd.sdk.events.discover.tappreview" -> {
                val tapMap = HashMap<String, String>()
                if (intent.hasExtra("prApp")) {
                    tapMap.put("prApp", intent.getStringExtra("prApp") ?: "")
                }
                Event("_rem_discover_discoverpreview_tap", tapMap).send()
            }
            "com.valvilio.esd.sdk.events.discover.visitpage" -> Event("_rem_discover_discoverpage_visit", null).send()
            "com.valvilio.esd.sdk.events.discover.redirectpage" -> {
                // Same map building as the preview redirect branch, sent under the page event
                // name.
                var redirectPreviewMap = HashMap<String, String>()
                if (intent.hasExtra("prApp")) {
                    redirectPreviewMap.put("prApp", intent.getStringExtra("prApp") ?: "")
                }
                if (intent.hasExtra("prStoreUrl")) {
                    redirectPreviewMap.put("prStoreUrl", intent.getStringExtra("prStoreUrl") ?: "")
                }
                Event("_rem_discover_discoverpage_redirect", redirectPreviewMap).send()
            }
            "com.valvilio.esd.sdk.events.discover.tappage" -> {
                // Taps copy only prApp; prStoreUrl is ignored even when present.
                val tapMap = HashMap<String, String>()
                if (intent.hasExtra("prApp")) {
                    tapMap.put("prApp", intent.getStringExtra("prApp") ?: "")
                }
                Event("_rem_discover_discoverpage_tap", tapMap).send()
            }
        }
    }

    /**
     * The filter holds exactly the ten actions matched in onReceive.
     */
    fun register(ctx: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.valvilio.esd.sdk.events.user.login")
        intentFilter.addAction("com.valvilio.esd.sdk.events.user.easyid")
        intentFilter.addAction("com.valvilio.esd.sdk.events.user.logout")
        intentFilter.addAction("com.valvilio.esd.sdk.events.discover.visitpreview")
        intentFilter.addAction("com.valvilio.esd.sdk.events.discover.redirectpreview")
        intentFilter.addAction("com.valvilio.esd.sdk.events.discover.showmorepreview")
        intentFilter.addAction("com.valvilio.esd.sdk.events.discover.tappreview")
        intentFilter.addAction("com.valvilio.esd.sdk.events.discover.visitpage")
        intentFilter.addAction("com.valvilio.esd.sdk.events.discover.redirectpage")
        intentFilter.addAction("com.valvilio.esd.sdk.events.discover.tappage")
        AndroidUtils.registerLocalReceiver(ctx, this, intentFilter)
    }
}
