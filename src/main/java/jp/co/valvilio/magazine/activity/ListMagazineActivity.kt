/*
 * Hosts the magazine list in a toolbar screen and adds ListMagazineFragment to its container only
 * if one is not already registered under fragmentTag.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.listmagazine.ListMagazineFragment

class ListMagazineActivity : BaseToolbarActivity() {

    private val fragmentTag = "ListMagazineActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_view)
        setupToolbar()
        setToolbarTitle(getString(R.string.list_magazine), false)

        // After recreation the fragment manager already holds the fragment under this tag, so
        // returning here avoids adding a second copy.
        var listMagazineFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (listMagazineFragment is ListMagazineFragment) {
            return
        }
        listMagazineFragment = ListMagazineFragment()

        supportFragmentManager.beginTransaction()
                .add(R.id.list_magazine_fragment, listMagazineFragment, fragmentTag)
                .commit()
    }

}
