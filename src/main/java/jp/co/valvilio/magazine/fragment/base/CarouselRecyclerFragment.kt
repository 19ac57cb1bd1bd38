/*
 * Drives a genre carousel that sits on top of a category pager. A row of equally weighted dot
 * views works as a slider: touches over it pick a dot, scroll the carousel list to that index, and
 * on release move the pager and repaint the dots. Setup runs from onHiddenChanged whenever the
 * fragment becomes visible and the carousel is not ready, in this order: views, genre list and
 * dots, touch listener, coach mark. onDestroyView clears isCarouselReady so the next show rebuilds
 * the views, while the genre lists stay filled. A coach mark popup anchored to a frame is shown or
 * hidden from a preference flag and dismissed on pause.
 */
package jp.co.valvilio.magazine.fragment.base

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import app.home.ui.GenreImageAdapter
import coachmark.CoachMark
import coachmark.CoachMarkPopup
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.GenreImageModel
import jp.co.valvilio.magazine.util.CarouselRecyclerView
import jp.co.valvilio.magazine.util.CategoryImageManager
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.SharedPrefUtil
import jp.co.valvilio.magazine.util.UiUtil

/**
 * Specific fragment for handling carousel.
 */
abstract class CarouselRecyclerFragment : CategoryPagerFragment() {

    private var swipeLayout: LinearLayout? = null
    private var carouselRecyclerView: CarouselRecyclerView? = null
    private var coachMarkView: FrameLayout? = null
    private var coachMark: CoachMark? = null
    private var isCarouselReady = false
    /**
     * genreImageList holds every genre from CategoryImageManager. shortedGenreImageList is the
     * filtered copy, and the dots, the adapter and the carousel's color views are all indexed by
     * it.
     */
    private val genreImageList = ArrayList<GenreImageModel>()
    private val shortedGenreImageList = ArrayList<GenreImageModel>()
    /**
     * Index of the selected dot and carousel item. initializeView scrolls to it, and
     * updateDotsForTouch keeps it when a touch hits no dot.
     */
    private var currentPosition = 6

    private val carouselAdapter: GenreImageAdapter by lazy {
        // Tapping an adapter item scrolls the carousel to that item's position; the second
        // callback argument is ignored.
        GenreImageAdapter { position, _ -> carouselRecyclerView?.scrollToPosition(position) }
    }

    override fun getLayoutId() = 0

    abstract fun isCoachMarkNeeded(): Boolean

    /**
     * When isCoachMarkNeeded() returns true, the popup is dismissed and its frame hidden without
     * reading the preference. Otherwise it is shown only while UiUtil.shouldShowDialog allows the
     * carousel coach mark key.
     */
    private fun showCoachMark() {
        if (isCoachMarkNeeded()) {
            coachMark?.dismiss()
            coachMarkView?.visibility = View.GONE
            return
        } else if (!UiUtil.shouldShowDialog(SharedPrefUtil.BOOLEAN_KEY.COACH_MARK_CAROUSEL)) {
            return
        }
        coachMarkView?.visibility = View.VISIBLE
        coachMark?.show()
    }

    /**
     * Hit-tests the touch x against each dot's edges, paints the hit dot selected and the rest
     * default, and returns the chosen index. The bounds are strict, so an x exactly on an edge
     * hits neither neighbour. If no dot is hit, every dot turns default and the previous
     * currentPosition is returned. A null event counts as x = 1. With isDraggedStopped the index
     * is also sent to the pager and to onPageChanged, which repaints the dots.
     */
    private fun updateDotsForTouch(v: ViewGroup, event: MotionEvent?, isDraggedStopped: Boolean): Int {
        var itemPosition = currentPosition
        var left: Int
        val lengthOfGr = 200
        val events = event?.x ?: 1f
        val xPosition = Math.round(events)
        for (i in 0 until shortedGenreImageList.size) {
            val childLayout = v.getChildAt(i)
            left = childLayout.left
            var right: Int = childLayout.right
            // The first and last dots take the touches beyond their own edges
            when (i) {
                0 -> {
                    left = 0
                }
                // With a single dot the first branch wins, so that dot gets left = 0 but no
                // extension on the right.
                shortedGenreImageList.size - 1 -> {
                    // The last dot's hit area reaches 200 px past its right edge; for example,
                    // right 1000 becomes 1200.
                    right = childLayout.right + lengthOfGr
                }
            }
            if (xPosition > left && xPosition < right) {
                childLayout.background = ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.select_dot)
                itemPosition = i
            } else {
                childLayout.background = ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.default_dot)
            }
        }
        // Scrolls only when the index changes, so repeated MOVE events over the same dot do not
        // scroll again.
        if (currentPosition != itemPosition) {
            currentPosition = itemPosition
            carouselRecyclerView?.scrollToPosition(itemPosition)
        }
        if (isDraggedStopped) {
            viewPager.setCurrentItem(currentPosition)
            onPageChanged(currentPosition)
        }
        return itemPosition
    }

    override fun setupCategoryTabs(tabLayout: TabLayout) {
    }

    override fun getToolbarTitle(): Any? {
        return null
    }

    override fun createCategoryAdapter(): CategoryPagerAdapter? {
        return null
    }

    override fun showToolbarLine(): Boolean {
        return false
    }

    private fun setUpCarousel() {
        initializeView()
        loadGenreImages()
        setSwipeTouchListener()
        showCoachMark()
    }

    private fun onCoachMarkButtonClick(@Suppress("UNUSED_PARAMETER") view: View) {
        coachMark?.dismiss()
        SharedPrefUtil.BOOLEAN_KEY.COACH_MARK_CAROUSEL.set(true)
    }

    private fun loadGenreImages() {
        // The lists survive onDestroyView, so genres are only loaded once per instance. A later
        // setup after the view is recreated skips this block and adds the kept genres' dots to
        // the new layout below.
        if (genreImageList.isEmpty()) {
            genreImageList.addAll(CategoryImageManager.genreImageModels)
            for (genre in genreImageList) {
                // The genre whose imageId equals the plan code is left out unless
                // isCoachMarkNeeded() is true. Each kept genre is copied into a new model.
                if (isCoachMarkNeeded() || genre.imageId != DisplayTextUtil.getPlanCode()) {
                    shortedGenreImageList.add(GenreImageModel(genre.file, genre.tag, genre.imageId, genre.categoryName))
                }
            }
        }
        // isCarouselReady stays false when no genre is kept, so the next onHiddenChanged(false)
        // runs setup again.
        if (shortedGenreImageList.isNotEmpty()) {
            isCarouselReady = true
            addDotViews()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleSwipeTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                carouselRecyclerView?.visibility = View.VISIBLE
                currentPosition = updateDotsForTouch(v as ViewGroup, event, false)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                currentPosition = updateDotsForTouch(v as ViewGroup, event, true)
                carouselRecyclerView?.visibility = View.INVISIBLE
            }
            MotionEvent.ACTION_MOVE ->
                currentPosition = updateDotsForTouch(v as ViewGroup, event, false)
        }
        return true
    }

    private fun addDotViews() {
        // Each dot gets weight 1, so the dots split the layout width equally, and it carries the
        // genre's tag. The middle dot starts selected: with 5 dots that is index 2, and with 4
        // dots it is also index 2.
        for (i in shortedGenreImageList.indices) {
            val genreImageFrame = shortedGenreImageList[i]
            val origin = View(activity)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f)
            origin.layoutParams = layoutParams
            origin.tag = genreImageFrame.tag
            origin.background = ContextCompat.getDrawable(MagazineApplication.getAppContext(),
                    if (i == getMiddleIndex(shortedGenreImageList.size)) R.drawable.select_dot else R.drawable.default_dot)
            swipeLayout?.addView(origin)
        }
    }

    /**
     * Must run before loadGenreImages, since addDotViews adds to the swipeLayout found here. On
     * the first setup the adapter and carousel receive shortedGenreImageList while it is still
     * empty. coachMark stays null when there is no activity or no coach_mark_identity view.
     */
    private fun initializeView() {
        swipeLayout = rootView.findViewById(R.id.carousel_swipe_layout)
        carouselRecyclerView = rootView.findViewById(R.id.carousel_recycler)
        coachMarkView = rootView.findViewById(R.id.coach_mark_identity)
        carouselRecyclerView?.setCarouselAdapter(carouselAdapter)
        carouselRecyclerView?.setViewsToChangeColor(shortedGenreImageList)
        carouselRecyclerView?.scrollToPosition(currentPosition)
        carouselRecyclerView?.visibility = View.INVISIBLE
        carouselAdapter.setGenreImageModels(shortedGenreImageList)
        coachMark = activity?.let { activity ->
            val targetView = coachMarkView ?: return@let null
            val parentView = activity.window.decorView.rootView
            val coachMarkText = resources.getString(R.string.coach_mark_message_6)
            val coachMarkButtonText = resources.getString(R.string.coach_mark_btn_finished)
            CoachMarkPopup.Builder(activity, parentView, coachMarkText, coachMarkButtonText, true)
                    .withTargetView(targetView)
                    .withButtonClickListener(View.OnClickListener { onCoachMarkButtonClick(it) })
                    .build()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isCarouselReady = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Setup runs only when the fragment becomes visible. isCarouselReady stops a second run on
        // the same view, which would add a second set of dots.
        if (!hidden && !isCarouselReady) {
            setUpCarousel()
        }
    }

    override fun onPause() {
        super.onPause()
        if (coachMark != null) {
            coachMarkView?.visibility = View.GONE
            coachMark?.dismiss()
        }
    }

    override fun onPageChanged(position: Int) {
        super.onPageChanged(position)
        // Selects the dot at position and resets the rest; a position outside 0 until size leaves
        // every dot default.
        for (i in 0 until shortedGenreImageList.size) {
            val childLayout = swipeLayout?.getChildAt(i)
            if (i == position) {
                childLayout?.background = ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.select_dot)
            } else {
                childLayout?.background = ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.default_dot)
            }
        }
    }

    private fun getMiddleIndex(totalData: Int): Int {
        return totalData / 2
    }

    private fun setSwipeTouchListener() {
        swipeLayout?.setOnTouchListener(View.OnTouchListener { v, event -> handleSwipeTouch(v, event) })
    }
}
