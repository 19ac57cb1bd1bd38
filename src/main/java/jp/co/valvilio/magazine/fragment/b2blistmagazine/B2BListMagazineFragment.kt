/*
 * Hosts the tabbed pager of magazine categories together with radio buttons that pick the sort
 * order for every page. The chosen key lives in the companion field currentSortKey, which the
 * pager adapter reads when it builds a page. Each change is also sent as a local broadcast that
 * open pages receive through SortKeyChangeReceiver. Categories load asynchronously, are put in
 * magazine-list order and handed to the base class, while tab and sort selections are written to
 * MagazineAnalytics.
 */
package jp.co.valvilio.magazine.fragment.b2blistmagazine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.tabs.TabLayout
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter
import jp.co.valvilio.magazine.fragment.base.CategoryPagerFragment
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.ReproHelper
import app.home.CategoriesProvider
import jp.co.valvilio.magazine.fragment.b2blistmagazine.B2BListMagazineCategoryFragment.SortKey

class B2BListMagazineFragment : CategoryPagerFragment() {

    /**
     * Ties each radio button view id to the sort key it selects; onViewCreated binds one button
     * per entry.
     */
    protected enum class SortButton(internal var viewId: Int, internal var sortKey: SortKey) {
        PUBLICATION(
            R.id.button_publication_date,
            SortKey.PUBLICATION_DATE),
        TITLE(R.id.button_title_name,
            SortKey.TITLE_NAME);

    }

    /**
     * The action name and extra key here must match those written by broadcastSortKey, or pages
     * never receive the change.
     */
    abstract class SortKeyChangeReceiver : BroadcastReceiver() {

        fun createSortKeyFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction("ACTION_SORT_KEY_CHANGED")
            return intentFilter
        }

        abstract fun onSortKeyChanged(newSortKey: SortKey)

        override fun onReceive(context: Context, intent: Intent) {
            // The cast throws if the extra is missing or is not a SortKey.
            val newSortKey = intent.getSerializableExtra("EXTRA_NEW_SORT_KEY") as SortKey
            onSortKeyChanged(newSortKey)
        }
    }

    private fun broadcastSortKey(sortKey: SortKey?) {
        val intent = Intent("ACTION_SORT_KEY_CHANGED")
        intent.putExtra("EXTRA_NEW_SORT_KEY", sortKey)
        // LocalBroadcastManager keeps one instance per application, so sending through the
        // application context reaches receivers that registered with their activity.
        val lbm = LocalBroadcastManager.getInstance(MagazineApplication.getAppContext())
        lbm.sendBroadcast(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.list_b2b_magazine
    }

    override fun getToolbarTitle(): Any {
        return MagazineApplication.getAppContext().getString(R.string.b2b_list_magazine)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showToolbarLine(): Boolean {
        return true
    }

    override fun setupTabs(tabLayout: TabLayout?) {
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                MagazineAnalytics.magazineListTabName = tab.text.toString()
                MagazineAnalytics.trackMagazineListView()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun createCategoryAdapter(): CategoryPagerAdapter {
        return B2BListMagazinePagerAdapter(childFragmentManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records the default tab's name before any tab selection event fires.
        trackSelectedTab()
        for (b in SortButton.values()) {
            bindSortButton(rootView, b)
        }
        ReproHelper.trackScreen(ReproHelper.ScreenEvent.MAGAZINE_LIST)
    }

    private fun bindSortButton(rootView: View?, sortButton: SortButton) {
        val button = rootView?.findViewById<RadioButton>(sortButton.viewId)
        if (button != null) {
            // The checked state is set before the listener is attached, so restoring it never
            // triggers a broadcast or a tracking call.
            button.isChecked = currentSortKey == sortButton.sortKey
        }
        if (currentSortKey == sortButton.sortKey) {
            MagazineAnalytics.magazineListShortingButtonName = DisplayTextUtil.b2bSortKeyToParam(sortButton.sortKey)
        }
        if (button != null) {
            button.setOnCheckedChangeListener { buttonView, isChecked ->
                onSortButtonChecked(sortButton, buttonView, isChecked)
            }
        }
    }

    private fun onSortButtonChecked(sortButton: SortButton, button: CompoundButton, isChecked: Boolean) {
        // Only a button becoming checked acts; events reporting a button turning off are ignored.
        if (isChecked) {
            MagazineAnalytics.magazineListShortingButtonName = DisplayTextUtil.b2bSortKeyToParam(sortButton.sortKey)
            MagazineAnalytics.trackMagazineListViewIfNotEmpty()
            // Storing the key before broadcasting means pages the adapter creates later start in
            // the same order as the pages already open.
            currentSortKey = sortButton.sortKey
            broadcastSortKey(sortButton.sortKey)
        }
    }

    override fun setupCategoryTabs(tabLayout: TabLayout) {
        CategoriesProvider.getInstance().loadCategories(LoadListener { output: Categories?, status: LoadListener.LoadStatus, e: RemException? ->
            onCategoriesResult(
                output,
                status,
                e
            )
        },
            DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER
        )
    }

    private fun onCategoriesResult(
        categories: Categories?,
        status: LoadListener.LoadStatus,
        e: RemException?
    ) {
        // A null result stays null on its way to onCategoriesLoaded.
        onCategoriesLoaded(categories?.regulate(Categories.Order.MAGAZINE_LIST))
    }

    private fun trackSelectedTab() {
        val tab = tabLayout.getTabAt(getDefaultPosition())
        // If no tab exists at the default position, the stored name is the text "null".
        MagazineAnalytics.magazineListTabName = tab?.text.toString()
    }

    companion object {
        /**
         * Shared by every instance and kept for the life of the process, so the selection survives
         * the fragment being recreated.
         */
        var currentSortKey = SortKey.PUBLICATION_DATE
    }
}
