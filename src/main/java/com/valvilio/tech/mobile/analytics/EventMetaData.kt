package com.valvilio.tech.mobile.analytics

import android.app.Activity
import android.location.Location
import java.lang.ref.WeakReference
import java.util.Date

/**
 * A metadata helper class for tracking configuration management.
 */
class EventMetaData {

    // the session identifier
    var sessionId: String? = null

    // identifies current screen name
    var screenName: String? = null

    // application store identifier
    var appId: String? = null

    /**
     * Null when no location is attached to the event.
     */
    var location: Location? = null

    // identifies time of an event
    var timestamp = Date()

    // send retries so far
    var retryCount = 0

    // event creation category
    var category: String = ""

    // event creation label
    var label: String = ""

    // event creation action
    var action: String = ""

    // has opted out of tracking
    var optedOut = false

    // marks the time when session or action starts
    var startTime = Date()

    // marks the time when session or action ends
    var endTime = Date()

    // marks the time when the current action was sent
    var sentTime = Date()

    // has referrer url
    var referrer: String? = null

    // identifies current page name
    var pageName: String? = null

    // identifies current page title
    var pageTitle: String? = null

    // identifies current send mode
    var sendMode: SendMode? = null

    // identifies current login type
    var loginType: LoginType? = null

    // current Activity
    var currentActivity: WeakReference<Activity>? = null

    /**
     * Has all supported send modes for RAT.
     */
    enum class SendMode {
        /**
         * These constant names are parsed back by fromName through valueOf, so renaming one breaks
         * parsing of any string stored with the old name.
         */
        single,
        all;

        /**
         * Has a factory method for getting send mode from string.
         */
        companion object {
            /**
             * Returns null only for a null name; a non-null name that matches no constant makes
             * valueOf throw IllegalArgumentException, and the match is case-sensitive, so "Single"
             * fails.
             */
            fun fromName(name: String?): SendMode? = name?.let { valueOf(it) }
        }
    }

    /**
     * Has all supported login types.
     */
    enum class LoginType {
        /**
         * Constant names are matched exactly by fromName, so "one_tap_login" must keep its
         * underscore spelling.
         */
        password,
        one_tap_login;

        /**
         * Has a factory method for getting login type from string.
         */
        companion object {
            /**
             * Same contract as SendMode.fromName: null in gives null out, while an unknown or
             * differently cased name throws IllegalArgumentException.
             */
            fun fromName(name: String?): LoginType? = name?.let { valueOf(it) }
        }
    }
}
