/*
 * Logs one Firebase Analytics event per call, named after the user's current login state, with the
 * user's easyId attached as a parameter.
 */
package jp.co.valvilio.magazine.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import jp.co.valvilio.magazine.MagazineApplication

object LoginAnalytics {
    private fun loginEventForPlan(msPlanName: String): String {
        return when (msPlanName) {
            "lp_01" -> "login_liteplan_lp01"
            "lp_02" -> "login_liteplan_lp02"
            else -> "login_non_login"
        }
    }

    private fun currentLoginEventName(): String {
        val loginManager = LoginManager.getInstance()
        // Branches are checked in order, so a user matching several states gets the first one. An
        // ms plan name other than lp_01 or lp_02 falls back to the non-login event name.
        return when {
            loginManager.isB2cLoggedIn -> "login_b2c"
            loginManager.isB2bNormalLoggedIn -> "login_b2b_device"
            loginManager.isB2bWifiLoggedIn -> "login_b2b_area"
            loginManager.isMsAvailable -> loginEventForPlan(loginManager.msPlanName2)
            loginManager.isPreviewUser -> "login_preview"
            else -> "login_non_login"
        }
    }

    fun logLoginEvent() {
        val bundle = Bundle().apply {
            putString("easyId", LoginManager.getInstance().easyId)
        }
        FirebaseAnalytics.getInstance(MagazineApplication.getAppContext())
            .logEvent(currentLoginEventName(), bundle)
    }
}
