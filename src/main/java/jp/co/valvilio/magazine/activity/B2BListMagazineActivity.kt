/*
 * Hosts B2BListMagazineFragment under a titled toolbar. onCreate adds the fragment only when none
 * with its tag exists. After re-creation the fragment manager restores the old fragment, and a
 * second add would stack a duplicate.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import android.view.View
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.b2blistmagazine.B2BListMagazineFragment

class B2BListMagazineActivity : BaseToolbarActivity() {
	private val viewCache: MutableMap<Int, View> = LinkedHashMap()

	private val tag = "B2BListMagazineActivity"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_b2b_magazine_list)

		setupToolbar()
		setToolbarTitle(getString(R.string.b2b_list_magazine), false)

		val listFragment = supportFragmentManager.findFragmentByTag(tag)
		if (listFragment !is B2BListMagazineFragment) {
			val fragment = B2BListMagazineFragment()
			supportFragmentManager.beginTransaction()
				.add(R.id.b2b_list_magazine_fragment, fragment, tag)
				.commit()
		}
	}
}
