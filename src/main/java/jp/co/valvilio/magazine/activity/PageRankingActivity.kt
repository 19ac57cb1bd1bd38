/*
 * Shows the page ranking list in a toolbar screen and adds one PageRankingAllFragment under
 * fragmentTag, unless one is already registered there.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.pageranking.PageRankingAllFragment

class PageRankingActivity : BaseToolbarActivity() {
    private val fragmentTag = "PageRankingActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_ranking)
        setupToolbar()
        setToolbarTitle(getString(R.string.new_home_page_ranking_article), false)

        // When the activity is recreated, the existing fragment is found by tag and kept, so no
        // duplicate is added to the container.
        var pageRankingFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (pageRankingFragment is PageRankingAllFragment) {
            return
        }
        pageRankingFragment = PageRankingAllFragment()

        supportFragmentManager.beginTransaction()
                .add(R.id.page_ranking_list_fragment, pageRankingFragment, fragmentTag)
                .commit()

    }
}
