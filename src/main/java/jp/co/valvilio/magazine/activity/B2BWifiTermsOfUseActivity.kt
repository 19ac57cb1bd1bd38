/*
 * Shows a terms page in a WebView and lets the user accept or decline it. The page type arrives as
 * a serializable "type" extra. It supplies the toolbar title, the URL, and whether
 * UrlHandlingWebViewClient handles internal URL schemes. Accept calls retryLogin from
 * AbstractLoginActivity; decline only closes this screen.
 */
package jp.co.valvilio.magazine.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.InternalBrowserActivity.PageType
import jp.co.valvilio.magazine.view.UrlHandlingWebViewClient
import ui.attrs.ViewIds

/**
 * Terms of service activity for B2B users.
 */
class B2BWifiTermsOfUseActivity : AbstractLoginActivity() {
	private lateinit var webView: WebView
	private lateinit var pageType: PageType
	private val viewCache: MutableMap<Int, View> = LinkedHashMap()

	companion object {}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_b2bwifi_terms_of_use)

		webView = findViewById(R.id.webview) as WebView
		// Required extra: the non-null cast throws if "type" is absent. loadPage also needs this
		// page type to carry a non-null URL.
		pageType = intent.getSerializableExtra("type") as PageType

		setupToolbar()
		setToolbarTitle(getString(pageType.titleID), true)

		loadPage()
		bindButtons()
	}

	private fun bindButtons() {
		val activity: Activity = this
		(getViewById(ViewIds.acceptButton) as Button).setOnClickListener { onAcceptClicked(activity, it) }
		(getViewById(ViewIds.declineButton) as Button).setOnClickListener { onDeclineClicked(activity, it) }
	}

	private fun onAcceptClicked(activity: Activity, view: View) {
		retryLogin()
	}

	private fun onDeclineClicked(activity: Activity, view: View) {
		finish()
	}

	private fun loadPage() {
		val internalUrlScheme = pageType.supportInternalUrlScheme
		// The client is set before loadUrl so it already handles the first navigation.
		webView.webViewClient = UrlHandlingWebViewClient(this, internalUrlScheme)
		webView.loadUrl(pageType.url!!)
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
