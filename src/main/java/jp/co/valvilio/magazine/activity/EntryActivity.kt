/*
 * Entry screen with four routes: SSO login, B2B login, B2B Wi-Fi terms, and a start button. The
 * start button clears the stored user and then redirects as after a login. Each button hands its
 * target to Navigator. On every resume the screen checks for a pending deep link to B2B login and
 * opens that page when the user cannot yet access content.
 */
package jp.co.valvilio.magazine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.InternalBrowserActivity.PageType
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.scheme.SchemeHandler
import ui.attrs.ViewIds

/**
 * Activity to handle entry screen
 */
class EntryActivity : BaseToolbarActivity() {
	private val viewCache: MutableMap<Int, View> = LinkedHashMap()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_entry)
		bindButtons()
		onCreateHook()
		trackEntryScreen()
	}

	private fun onCreateHook() {}

	override fun onResume() {
		super.onResume()
		if (handlePendingB2BLogin()) {
			AppLogger.log("pending uri is handled - b2b login page")
		}
	}

	/**
	 * Returns true only when it opened B2B login. Users who can already access content skip the
	 * check, and their pending URI is kept. A pending URI of any other type is also left in place.
	 */
	private fun handlePendingB2BLogin(): Boolean {
		if (LoginManager.getInstance().canAccessContent()) {
			return false
		}

		val pendingUri = SchemeHandler.getPendingUri()
		if (pendingUri != null) {
			val match = SchemeHandler.matchUri(pendingUri)
			if (match != null && match.type == SchemeHandler.SchemeType.OPEN_B2BLOGIN) {
				val intent = Intent(this, B2BLoginActivity::class.java)
				startActivity(intent)
				// Cleared after starting the activity, so the same link does not reopen login on
				// the next resume.
				SchemeHandler.clearPendingUri()
				return true
			}
		}
		return false
	}

	private fun bindButtons() {
		val activity: Activity = this
		(getViewById(ViewIds.ssoLoginButton) as Button).setOnClickListener { openSsoLogin(activity, it) }
		(getViewById(ViewIds.startButton) as Button).setOnClickListener {
			onStartClicked(
				activity,
				it
			)
		}
		(getViewById(ViewIds.b2bLoginButton) as Button).setOnClickListener { openB2BLogin(activity, it) }
		(getViewById(ViewIds.b2bWifiButton) as Button).setOnClickListener { openB2BWifiTerms(activity, it) }
	}

	private fun onStartClicked(activity: Activity, view: View) {
		// Clearing first means the redirect runs with no user stored.
		LoginManager.getInstance().clearUser()
		Navigator.getInstance().redirectAfterLogin(activity)
	}

	private fun openSsoLogin(activity: Activity, view: View) {
		Navigator.getInstance().openActivity(activity, SSOLoginActivity::class.java)
	}

	private fun openB2BLogin(activity: Activity, view: View) {
		Navigator.getInstance().openActivity(activity, B2BLoginActivity::class.java)
	}

	private fun openB2BWifiTerms(activity: Activity, view: View) {
		Navigator.getInstance()
			.openBrowser(
				activity,
				B2BWifiTermsOfUseActivity::class.java,
				PageType.B2BWIFI_TERMS_OF_USE
			)
	}

	private fun trackEntryScreen() {
		MagazineAnalytics.trackEntryView()
	}

	fun getViewById(id: Int): View? {
		var view = viewCache[id]
		if (view == null) {
			view = findViewById<View>(id)
			if (view != null) {
				viewCache.put(id, view)
			}
		}

		return view
	}
}
