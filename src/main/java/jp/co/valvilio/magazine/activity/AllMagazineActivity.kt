/*
 * Lists the magazines of one category as either a list fragment or a grid fragment, with two
 * toolbar menu items to switch between them. init reads the category and an optional planning slot
 * from the intent into an arguments bundle. showLayout hands that same bundle to whichever
 * fragment it builds and replaces the one in the container. The chosen layout is stored in
 * AllMagazineScreenViewModel, so onCreateOptionsMenu, which runs after onCreate, can hide the item
 * for the layout already shown. The switch handlers then keep one item visible.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.AllMagazineCategoryGridFragment
import jp.co.valvilio.magazine.fragment.AllMagazineCategoryListFragment
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.PlaningSlotModel
import jp.co.valvilio.magazine.mvvm.viewmodel.AllMagazineScreenViewModel
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics

class AllMagazineActivity : BaseToolbarActivity() {
	enum class LayoutType {
		LIST, GRID
	}

	private var categoryInfo: CategoryInfo? = null
	/**
	 * Built in init and given to every fragment that showLayout creates, so it must be filled
	 * before showLayout runs.
	 */
	private var arguments: Bundle? = null
	private var listMenuItem: MenuItem? = null
	private var gridMenuItem: MenuItem? = null
	private var planingSlotModel: PlaningSlotModel? = null
	private var viewModel: AllMagazineScreenViewModel? = null

	private val viewCache: MutableMap<Int, View> = LinkedHashMap()

	private val tag = "AllMagazineActivity"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_all_magazine)
		setupToolbar()
		refreshInfoPanel()
		init()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.list_grid, menu)
		listMenuItem = menu.findItem(R.id.list_menu_item)
		gridMenuItem = menu.findItem(R.id.grid_menu_item)
		// Hides the item for the current layout: GRID hides the grid item and leaves the list item
		// as the way back. A null layout leaves both items visible.
		when (viewModel?.mDefaultLayout) {
			LayoutType.LIST -> listMenuItem?.setVisible(false)
			LayoutType.GRID -> gridMenuItem?.setVisible(false)
			else -> {}
		}
		return true
	}

	private fun init() {
		viewModel = ViewModelProvider(this).get(
			AllMagazineScreenViewModel::class.java
		)
		// The "index" extra is required, because the non-null cast throws if it is missing; the
		// planing slot extra may be absent.
		categoryInfo = intent.getParcelableExtra<Parcelable?>("index") as CategoryInfo
		planingSlotModel =
			intent.getParcelableExtra<Parcelable?>("planing_slot_model") as PlaningSlotModel?
		if (planingSlotModel != null && planingSlotModel!!.isPlaningSlot) {
			planingSlotModel?.slotPosition?.let { MagazineAnalytics.trackPlanningSlotView(it) }
		}

		arguments = Bundle()
		arguments?.putParcelable(
			"index",
			categoryInfo
		)
		arguments?.putParcelable(
			"planing_slot_model",
			planingSlotModel
		)
		arguments?.putBoolean(
			"ms_target_magazine",
			intent.getBooleanExtra(
				"ms_target_magazine",
				false
			)
		)

		setToolbarTitle(categoryInfo?.categoryName, false)
		// No fragment is shown until the view model holds a default layout.
		if (viewModel != null && viewModel!!.mDefaultLayout != null) {
			showLayout(viewModel!!.mDefaultLayout!!)
		}
		// Each open sends exactly one of two events: the lite target view when isMsAvailable is
		// true, otherwise the category view keyed by category id.
		if (LoginManager.getInstance().isMsAvailable()) {
			MagazineAnalytics.trackLiteTargetView()
		} else {
			MagazineAnalytics.trackRecommendOrFavoriteView(
				categoryInfo?.categoryId
			)
		}
	}

	private fun showLayout(displayType: LayoutType) {
		if (viewModel != null) {
			viewModel?.setDefaultLayout(displayType)
		}
		// A new fragment is made on each call; replace removes whatever fragment the container
		// held, so one fragment is shown at a time.
		val fragment: Fragment = when (displayType) {
			LayoutType.LIST -> AllMagazineCategoryListFragment()
			LayoutType.GRID -> AllMagazineCategoryGridFragment()
		}
		fragment.arguments = arguments
		supportFragmentManager.beginTransaction().replace(R.id.list_magazine_fragment, fragment, tag).commit()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.grid_menu_item -> showGridLayout()
			R.id.list_menu_item -> showListLayout()
		}
		return super.onOptionsItemSelected(item)
	}

	private fun showGridLayout() {
		showLayout(LayoutType.GRID)
		if (listMenuItem != null) {
			listMenuItem!!.isVisible = true
		}
		if (gridMenuItem != null) {
			gridMenuItem!!.isVisible = false
		}
	}

	private fun showListLayout() {
		showLayout(LayoutType.LIST)
		if (listMenuItem != null) {
			listMenuItem!!.isVisible = false
		}
		if (gridMenuItem != null) {
			gridMenuItem!!.isVisible = true
		}
	}
}
