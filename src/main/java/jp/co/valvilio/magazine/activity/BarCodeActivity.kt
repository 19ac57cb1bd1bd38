/*
 * Shows a barcode layout under a toolbar titled from a string resource and adds no behavior of its
 * own.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import android.view.View
import jp.co.valvilio.magazine.R

class BarCodeActivity : BaseToolbarActivity() {
	private val viewCache: MutableMap<Int, View> = LinkedHashMap()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_barcode)

		setupToolbar()
		setToolbarTitle(getString(R.string.b2b_barcode_title), true)
	}
}
