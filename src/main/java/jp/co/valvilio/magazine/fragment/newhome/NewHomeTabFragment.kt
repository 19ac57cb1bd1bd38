/*
 * Home screen fragment built on FixedTabPagerFragment, which asks it for the layout, the page
 * adapter, the logo drawable used as toolbar title and the fixed tab mode. In onViewCreated it
 * first selects the tab at initialPage and sets the offscreen page limit. For guest sessions it
 * then hides the tab bar and adds a listener that snaps any swipe back to initialPage and shows a
 * dialog. A PageTracker is created when the view is created and stopped in onStop.
 */
package jp.co.valvilio.magazine.fragment.newhome

import android.graphics.drawable.Drawable
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.base.FixedTabPagerAdapter
import jp.co.valvilio.magazine.fragment.base.FixedTabPagerFragment
import jp.co.valvilio.magazine.tracking.PageTracker
import jp.co.valvilio.magazine.util.DialogHelper
import jp.co.valvilio.magazine.util.SessionManager

/**
 * Home page which contains a fixed navigation bar and multiple pages
 */
class NewHomeTabFragment : FixedTabPagerFragment() {
    /**
     * Null until startTracking runs in onViewCreated, so the safe call in onStop skips it before
     * then.
     */
    private var helper: PageTracker? = null
    /**
     * Gets icon for the tab
     *
     * @return Drawable icon
     */
    override fun getToolbarTitle(): Drawable? {
        // Resolved through the application context, so loading the logo does not depend on the
        // fragment's own context.
        return ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.logo)
    }

    /**
     * {@inheritDoc}
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getTabAt returns null for an index with no tab, so a deep-link value outside the tab
        // range leaves the current selection as it is.
        val tabAt: TabLayout.Tab? = tabLayout.getTabAt(initialPage)
        if (tabAt != null) {
            tabAt.select()
        }
        // With a limit of 1, one page on each side of the visible page is kept alive.
        viewPager.offscreenPageLimit = getOffscreenPageLimit()
        addPageChangeListener()
        hideTabsForGuest()
        // Each onViewCreated builds a new PageTracker and replaces the previous reference.
        startTracking()
    }

    private fun hideTabsForGuest() {
        val sessionManager = SessionManager.getInstance()
        if (sessionManager.isGuest) {
            tabLayout.visibility = View.GONE
        }
    }

    /**
     * Sets up and starts the page tracker
     */
    private fun startTracking() {
        helper = PageTracker(activity)
        helper?.setUp()
        helper?.start()
    }


    fun isTabLayoutEnabled(): Boolean {
        return false
    }

    /**
     * {@inheritDoc}
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_new_home_page
    }

    /**
     * {@inheritDoc}
     */
    override fun createFixedAdapter(): FixedTabPagerAdapter {
        // Built on childFragmentManager, so the page fragments belong to this fragment rather than
        // to the activity.
        return NewHomePageAdapter(childFragmentManager) as FixedTabPagerAdapter
    }

    /**
     * {@inheritDoc}
     */
    fun getOffscreenPageLimit(): Int {
        return 1
    }

    private fun addPageChangeListener() {
        val sessionManager = SessionManager.getInstance()
        // Only guests get this listener, so for them any swipe away from the initial page
        // is reverted.
        if (sessionManager.isGuest) {
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    if (position != initialPage) {
                        // Selects the initial tab again and shows the dialog, so guests
                        // can never stay on another page; the !! throws if initialPage names no
                        // tab.
                        tabLayout.getTabAt(initialPage)!!.select()
                        showDialog()
                    }
                }
            })
        }
    }

    private fun showDialog() {
        val helper = DialogHelper.getInstance()
        // Uses the fragment's own fragmentManager to show the shared DialogHelper instance.
        helper.show(fragmentManager)
    }

    /**
     * Evaluated on every access. With no arguments it is 1; with arguments it is the
     * "DeepLinkPages" int, and Bundle.getInt gives 0 when that key is absent. So a bundle without
     * the key yields page 0, not 1.
     */
    val initialPage: Int
        get() {
            val args = arguments
            return args?.getInt("DeepLinkPages") ?: 1
        }

    /**
     * The tabs need no extra setup here.
     */
    override fun setupTabs(tabLayout: TabLayout) {}

    override fun getTabMode(): Int {
        return TabLayout.MODE_FIXED
    }

    override fun showToolbarLine(): Boolean {
        return false
    }

    override fun onStop() {
        super.onStop()
        // Stops the tracker started in onViewCreated.
        helper?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
