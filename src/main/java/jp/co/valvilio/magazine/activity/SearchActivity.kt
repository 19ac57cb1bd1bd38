/*
 * Shows the search screen: it sets the layout and a toolbar titled with the search menu label, and
 * places a ShBaseParentFragment in the search_fragment container.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.mvvm.view.fragment.ShBaseParentFragment

class SearchActivity : BaseToolbarActivity() {
    private val fragmentTag = "SearchActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutResService = R.layout.activity_rem_search
        setContentView(layoutResService)
        setupToolbar()
        setToolbarTitle(getString(R.string.menu_item_search), false)

        // After recreation the fragment manager has already restored the tagged fragment, so the
        // fragment is added only when none is found. This prevents duplicates.
        val fragmentByTag: Fragment? = supportFragmentManager.findFragmentByTag(fragmentTag)
        var settingFragment = fragmentByTag  as? ShBaseParentFragment
        if (settingFragment == null){
            val fragment = ShBaseParentFragment()
            settingFragment = fragment
            supportFragmentManager.beginTransaction()
                .add(R.id.search_fragment, settingFragment, fragmentTag)
                .commit()
        }
    }
}
