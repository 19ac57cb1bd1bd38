/*
 * Shows an about screen with a toolbar, app info fields and a software license link that opens the
 * in-app browser. The fields are filled from a fixed version string, the device id and the login
 * state. onCreate sets the layout first because every getViewById lookup needs the inflated views.
 * It builds the license intent once and reuses it for every click.
 */
package jp.co.valvilio.magazine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvavan.utils.DeviceUtils
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.util.DeviceUtil
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics
import ui.attrs.ViewIds

class AboutThisAppActivity : BaseToolbarActivity() {
	private val viewCache: MutableMap<Int, View> = LinkedHashMap()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_about_app)

		setupToolbar()
		setToolbarTitle(getString(R.string.about_this_app), true)

		DeviceUtil.initDeviceInfo(this)
		val softwareLicenseIntent =
			InternalBrowserActivity.createIntent(this, InternalBrowserActivity.PageType.SOFTWARE_LICENSE)

		populateAppInfo()
		redirectIfNotLoggedIn()

		val activity: Activity = this
		(getViewById(ViewIds.softwareLicenseText) as TextView).setOnClickListener { startIntentOnClick(activity, softwareLicenseIntent, it) }
	}

	private fun populateAppInfo() {
		(getViewById(ViewIds.versionText) as TextView).text = "8.5.1.347"
		(getViewById(ViewIds.deviceIdText) as TextView).text = DeviceUtils.getOpenUDID(this)
		(getViewById(ViewIds.accountIdText) as TextView).text = DisplayTextUtil.getAccountIdLabel()
		(getViewById(ViewIds.userIdText) as TextView).text = LoginManager.getInstance().userId2
		// Preview users see no account block; every other user gets it made visible.
		if (LoginManager.getInstance().isPreviewUser) {
			(getViewById(ViewIds.accountInfoLayout) as LinearLayout).visibility = View.GONE
		} else {
			(getViewById(ViewIds.accountInfoLayout) as LinearLayout).visibility = View.VISIBLE
		}
	}

	private fun redirectIfNotLoggedIn() {
		// Records the app-info view in analytics only when there is no B2B login; nothing else
		// happens here.
		if (!LoginManager.getInstance().isB2bLoggedIn()) {
			MagazineAnalytics.trackAppInfoView()
		}
	}

	private fun startIntentOnClick(activity: Activity, softwareLicenseIntent: Intent, view: View) {
		activity.startActivity(softwareLicenseIntent)
	}

	/**
	 * Returns the cached view for id, or finds and caches it. A miss is not cached and is searched
	 * again on the next call. Callers cast with as, so an id absent from the layout throws.
	 */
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
