/*
 * Shows a horizontal image slider with indicator dots as one row of the home list, fed by a
 * SliderViewModel shared across the activity. On bind, setupOriginalView builds the adapter and
 * fetches slider data only the first time or after ExpiryTimer reports expiry, then resets the
 * timer. Slider lists arrive through sliderObserver, which hands them to setIssueData to fill the
 * adapter and rebuild the indicators. An attach-state listener removes the observer while the view
 * is detached and adds it back on reattach once an adapter exists.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.Slider
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.SliderImageChildAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.SliderViewModel
import jp.co.valvilio.magazine.util.ExpiryTimer
import jp.co.valvilio.magazine.util.SliderIndicatorHelper
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ViewHolder for the slider view
 * With a horizontal slider list and indicator dots
 */
class SliderParentViewHolder private constructor(
    view: View,
    activity: FragmentActivity
) : BaseIssueViewHolder<HomeContent>(
    view,
    activity,
    R.dimen.issue_large_thumbnail_width,
    R.dimen.issue_large_thumbnail_height
) {

    private val indicatorContainer: LinearLayout = view.findViewById(R.id.indicator_container)
    /**
     * Obtained from the activity's ViewModelProvider, so every holder in the same activity shares
     * one SliderViewModel and its cached liveData value.
     */
    private val sliderViewModel: SliderViewModel = ViewModelProvider(activity).get(
        SliderViewModel::class.java
    )

    /**
     * Last result of ExpiryTimer.isExpired from setupOriginalView; loadDataToAdapter reads it to
     * force a refetch even when liveData already holds a value.
     */
    private var isExpired: Boolean = false
    private var sliderImageChildAdapter: SliderImageChildAdapter? = null
    internal val horizontalRecyclerView: RecyclerView = view.findViewById(R.id.slider_recycler_view)
    internal val sliderIndicatorHelper: SliderIndicatorHelper =
        SliderIndicatorHelper(activity, indicatorContainer)

    /**
     * Drops updates that arrive before initializeView has created the adapter, since there is
     * nowhere to show them.
     */
    private val sliderObserver = Observer<List<Slider>> { sliderList ->
        sliderImageChildAdapter?.let {
            setIssueData(it, sliderList)
        }
    }

    init {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Re-registration is skipped until an adapter exists, because the observer would do
            // nothing before then.
            override fun onViewAttachedToWindow(v: View) {
                if (sliderImageChildAdapter != null) {
                    sliderViewModel.liveData.observe(activity, sliderObserver)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                sliderViewModel.liveData.removeObserver(sliderObserver)
            }
        })
    }

    private fun initializeView() {

        sliderImageChildAdapter = SliderImageChildAdapter().apply {
            setActivity(activity)
        }

        horizontalRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = sliderImageChildAdapter
            sliderIndicatorHelper.attachToRecyclerView(this)
            scrollBy(5, 0)
        }
    }

    private fun loadDataToAdapter() {

        // Example: on the first bind liveData.value is null, so getData runs; on a later rebuild
        // with a cached list but an expired timer it runs again; otherwise observe alone delivers
        // the cached list.
        if (sliderViewModel.liveData.value == null || isExpired) {
            sliderViewModel.getData()
        }

        // The observer is bound to the activity lifecycle; this holder registers a single
        // observer, removed while its view is detached.
        sliderViewModel.liveData.observe(activity, sliderObserver)
    }

    private fun setIssueData(
        sliderImageChildAdapter: SliderImageChildAdapter,
        sliderList: List<Slider>
    ) {

        horizontalRecyclerView.scrollBy(5, 0)

        // Adapter data and indicator views are updated in a coroutine on the main dispatcher, and
        // indicators are set up for the new list before they are updated.
        CoroutineScope(Dispatchers.Main).launch {
            sliderImageChildAdapter.setData(sliderList)
            sliderIndicatorHelper.setupIndicators(sliderList, horizontalRecyclerView)
            sliderIndicatorHelper.updateIndicators(sliderList)
        }
    }

    override fun clearOriginalView() {
    }

    override fun setupOriginalView(homeContent: HomeContent) {

        val expiryTimer = ExpiryTimer
        isExpired = expiryTimer.isExpired()

        // A rebound holder that already has an adapter and an unexpired timer keeps its current
        // slider; only a fresh holder or an expiry rebuilds the adapter and reloads.
        if (sliderImageChildAdapter == null || isExpired) {
            initializeView()
            loadDataToAdapter()
            expiryTimer.reset()
        }
    }

    override fun initializeIcon(homeContent: HomeContent) {
    }

    override fun listWithoutImage() = true

    override fun toIssue(homeContent: HomeContent): Issue? {
        return null
    }

    companion object {
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> =
            SliderParentViewHolder(
                getItemView(
                    parent,
                    R.layout.mvvm_it_slider_parent
                ), activity
            )
    }
}
