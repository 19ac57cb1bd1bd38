package jp.co.valvilio.magazine.tracking

import android.app.Activity
import android.os.SystemClock
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.SiteCatalystHelper

/**
 * Tracks a visit of the home screen of [activity]: start reports the page view, stop logs how long
 * the screen was shown.
 */
class PageTracker(private val activity: Activity?) {
    private var page: SiteCatalystHelper.PAGE? = null
    private var startedAt = 0L

    fun setUp() {
        page = SiteCatalystHelper.PAGE.HOME
        startedAt = 0L
    }

    fun start() {
        val page = page ?: return
        startedAt = SystemClock.elapsedRealtime()
        SiteCatalystHelper.trackPage(page)
    }

    fun stop() {
        if (startedAt == 0L) return
        AppLogger.instance.log("${page?.name} shown ${SystemClock.elapsedRealtime() - startedAt} ms in ${activity?.javaClass?.simpleName}")
        startedAt = 0L
    }
}
