/*
 * Hosts DownloadedZaveFragment under a toolbar and records the screen in analytics by its title.
 * onCreate adds the fragment only when none with its tag is present, so a restored instance is
 * reused rather than duplicated.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import android.view.View
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.mypage.DownloadedZaveFragment
import jp.co.valvilio.magazine.util.MagazineAnalytics

class DownloadedZaveActivity : BaseToolbarActivity() {
	private val viewCache: MutableMap<Int, View> = LinkedHashMap()
	private val tag = "DownloadedZaveActivity"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_downloaded_zave)

		setupToolbar()
		setStoredTitle()
		setToolbarTitle(getString(R.string.downloaded_zave), true)

		val downloadedZaveFragment = supportFragmentManager.findFragmentByTag(tag)
		if (downloadedZaveFragment !is DownloadedZaveFragment) {
			val fragment = DownloadedZaveFragment()
			supportFragmentManager.beginTransaction()
				.add(R.id.downloaded_zave_fragment, fragment, tag)
				.commit()
		}
	}

	private fun setStoredTitle() {
		// Reads the same string resource the toolbar uses, so the tracked name matches the shown
		// title.
		val title = MagazineApplication.getAppContext().getString(R.string.downloaded_zave)
		MagazineAnalytics.trackTabPageByName(title)
	}
}
