/*
 * Shows the favorite-category picker in a SelectFavoriteCategoryFragment and listens for its
 * completion, after which it opens the home screen. The fragment is added under a fixed tag only
 * when it is not already present, so recreation does not stack a second copy.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.SelectFavoriteCategoryFragment
import jp.co.valvilio.magazine.util.Navigator

class SelectFavoriteCategoryActivity : BaseToolbarActivity(), SelectFavoriteCategoryFragment.SelectCategoryListener {
    private val fragmentTag = "SelectFavoriteCategoryFragment"

    /**
     * set view
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_favorite_category)
        if (supportFragmentManager.findFragmentByTag(fragmentTag) as SelectFavoriteCategoryFragment? == null) {
            val fragment = SelectFavoriteCategoryFragment.newInstance(true)
            // The listener is attached only to a newly created fragment, and this activity
            // receives onSelectionDone.
            fragment?.setSelectCategoryListener(this)
            supportFragmentManager.beginTransaction()
                .add(R.id.select_favorite_fragment, fragment, fragmentTag)
                .commit()
        }
    }

    /**
     * finish activity
     */
    override fun onSelectionDone() {
        // Finishing before starting home removes this screen from the back stack, so Back from
        // home does not return here.
        finish()
        startActivity(Navigator.getInstance().createHomeIntent(this))
    }
}
