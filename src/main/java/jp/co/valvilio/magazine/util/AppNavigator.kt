package jp.co.valvilio.magazine.util

import android.content.Context

/**
 * Navigation that the screens start from a plain context.
 */
object AppNavigator {

    /**
     * Signs the user out and opens the entry screen as the only screen.
     */
    fun logout(context: Context) {
        LoginManager.getInstance().onLogout()
        context.startActivity(Navigator.getInstance().createEntryIntent(context))
    }
}
