/*
 * Binds the first home-screen row for one CategoryInfo: a header with the category name and a
 * "show all" link, plus a horizontal carousel of issues. setupOriginalView creates the adapter and
 * finds the carousel, binds the header, starts a background load, attaches the adapter and
 * registers a download observer. IssueProvider answers two requests, a limited list and the full
 * list. Each result is sorted by publication date and posted to the main looper, where it replaces
 * the adapter's data. Download callbacks become DownloadStatus values, and each one reaches the
 * matching carousel rows as a payload for notifyItemChanged.
 */
package jp.co.valvilio.magazine.view.holder

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import background.BackgroundTask

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk

import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.AllMagazineActivity
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.home.HomeFirstRowCategoryAdapter
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.CarouselRecyclerView
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.util.download.DownloadManager
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The constructor is private, so instances come only from createViewHolder.
 */
class HomeFirstRowViewHolder private constructor(
    mView: View,
    activity: FragmentActivity
) : BaseIssueViewHolder<CategoryInfo>(mView, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
    companion object {
        fun createViewHolder(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> =
            HomeFirstRowViewHolder(getItemView(parent, R.layout.list_new_home_first_item), activity)

        private fun openAllMagazines(holder: HomeFirstRowViewHolder, categoryInfo: CategoryInfo, view: View?) {
            Intent(holder.activity, AllMagazineActivity::class.java).apply {
                // The CategoryInfo travels to AllMagazineActivity under the "index" extra key.
                putExtra("index", categoryInfo)
                holder.activity.startActivity(this)
            }
        }

        private fun getCategoryAdapter(holder: HomeFirstRowViewHolder): HomeFirstRowCategoryAdapter? {
            return holder.adapter
        }

        private fun loadIssuesFor(holder: HomeFirstRowViewHolder, adapter: HomeFirstRowCategoryAdapter) {
            holder.loadIssues(adapter)
        }

        /**
         * Ignores loadStatus and error and forwards only the list. The same is true of
         * onAllIssuesLoaded, so whichever result is posted last is what the carousel shows.
         */
        private fun onNewIssuesLoaded(
            holder: HomeFirstRowViewHolder,
            newHomeCategoryAdapter: HomeFirstRowCategoryAdapter,
            list: List<Issue>?,
            loadStatus: LoadListener.LoadStatus,
            error: RemException?
        ) {
            holder.submitIssues(newHomeCategoryAdapter, list, false)
        }

        private fun onAllIssuesLoaded(
            holder: HomeFirstRowViewHolder,
            newHomeCategoryAdapter: HomeFirstRowCategoryAdapter,
            list: List<Issue>?,
            loadStatus: LoadListener.LoadStatus,
            error: RemException?
        ) {
            holder.submitIssues(newHomeCategoryAdapter, list, false)
        }

        /**
         * Replaces the whole data set and rebinds every row; it runs on the main thread because
         * submitIssues posts it there.
         */
        private fun updateAdapter(newHomeCategoryAdapter: HomeFirstRowCategoryAdapter, list: List<Issue>?) {
            newHomeCategoryAdapter.data = list
            newHomeCategoryAdapter.notifyDataSetChanged()
        }
    }

    private val backNumberTitleView: View
    /**
     * Assigned in createAdapter, so setupRecyclerView needs createAdapter to have run first.
     */
    private lateinit var mRecyclerView: CarouselRecyclerView
    private var adapter: HomeFirstRowCategoryAdapter? = null
    private val issues: MutableList<Issue> = ArrayList()
    private val mHorizontalRecycleView: View

    private val downloadListener: DownloadManager.DownloadObserver

    init {
        backNumberTitleView = mView.findViewById(R.id.new_back_number_title)
        mHorizontalRecycleView = mView.findViewById(R.id.new_back_number_view)
        // Completed, failed and canceled events pass progress 0; only progress events carry a real
        // value, and first-part completion is ignored.
        downloadListener = object : DownloadManager.DownloadObserver {
            override fun onCompleted2(issueId: String, queueSize: Int) {
                updateDownloadStatus(issueId, 0, DownloadStatus.ON_COMPLETED)
            }

            override fun onFirstPartCompleted2(issueId: String) {}
            override fun onProgressChanged2(
                issueId: String?,
                progress: Int,
                queueSize: Int,
                issueKiosk: IssueKiosk?,
                list: ArrayList<Issue>?
            ) {
                updateDownloadStatus(issueId!!, progress, DownloadStatus.ON_PROGRESS_CHANGED)
            }

            override fun onFailed(issueId: String, exception: Exception, queueSize: Int) {
                updateDownloadStatus(issueId, 0, DownloadStatus.ON_EXCEPTION_OCCURRED)
            }

            override fun onCanceled2(issueId: String, queueSize: Int) {
                updateDownloadStatus(issueId, 0, DownloadStatus.ON_CANCELED)
            }
        }
    }

    private fun bindHeader(categoryInfo: CategoryInfo) {
        backNumberTitleView.findViewById<TextView>(R.id.new_home_category_name).text = categoryInfo.categoryName
        val showAllTextView: TextView = backNumberTitleView.findViewById(R.id.new_home_show_all_text)
        showAllTextView.setOnClickListener { view ->
            openAllMagazines(
                this,
                categoryInfo,
                view
            )
        }
    }

    /**
     * Depends on createAdapter having set both adapter and mRecyclerView, and starts the carousel
     * at its first item.
     */
    private fun setupRecyclerView() {
        mRecyclerView.setCarouselAdapter(adapter!!)
        mRecyclerView.smoothScrollToPosition(0)
    }

    private fun createAdapter(categoryInfo: CategoryInfo) {
        adapter = HomeFirstRowCategoryAdapter(categoryInfo)
        adapter!!.setActivity(activity)
        mRecyclerView = mHorizontalRecycleView.findViewById(R.id.first_item_recycler_view)
    }

    /**
     * The provider requests start from BackgroundTask's doInBackground rather than from the
     * binding call; the adapter read here is the one createAdapter stored.
     */
    private fun loadDataToAdapter() {
        object : BackgroundTask<Void>() {
            override fun doInBackground() {
                loadIssuesFor(
                    this@HomeFirstRowViewHolder,
                    getCategoryAdapter(this@HomeFirstRowViewHolder)!!
                )
            }
        }.execute()
    }

    /**
     * Issues two independent requests, one limited to 20 issues and one for all issues. Each has
     * its own callback, and both feed the same adapter.
     */
    private fun loadIssues(newHomeCategoryAdapter: HomeFirstRowCategoryAdapter) {
        IssueProvider.getInstance()
            .getIssuesByLimit({ list: List<Issue>?, loadStatus: LoadListener.LoadStatus, error: RemException? ->
                onNewIssuesLoaded(
                    this,
                    newHomeCategoryAdapter,
                    list,
                    loadStatus,
                    error
                )
            }, 20)
        IssueProvider.getInstance()
            .getAllIssues { list: List<Issue>?, loadStatus: LoadListener.LoadStatus, error: RemException? ->
                onAllIssuesLoaded(
                    this,
                    newHomeCategoryAdapter,
                    list,
                    loadStatus,
                    error
                )
            }
    }

    /**
     * Both callers pass isRanking as false, so every list is sorted here on the calling thread.
     * Only the adapter update is moved to the main looper.
     */
    private fun submitIssues(newHomeCategoryAdapter: HomeFirstRowCategoryAdapter, list: List<Issue>?, isRanking: Boolean) {
        if (!isRanking) {
            Issue.sortByPublicationDate(list)
        }
        Handler(Looper.getMainLooper()).post { updateAdapter(newHomeCategoryAdapter, list) }
    }

    /**
     * Scans the adapter data in full, casting each element to Issue, and notifies every index
     * whose id matches, passing a payload rather than forcing a full rebind; e.g. an issue at
     * index 3 reporting progress 45 gives notifyItemChanged(3, ProgressChanged(45)).
     */
    fun updateDownloadStatus(issueId: String, progress: Int, status: DownloadStatus) {
        for (i in 0 until adapter!!.data.size) {
            if ((adapter!!.data[i] as Issue).id == issueId) {
                when (status) {
                    DownloadStatus.ON_PROGRESS_CHANGED -> adapter!!.notifyItemChanged(i, ProgressChanged(progress))
                    DownloadStatus.ON_CANCELED -> adapter!!.notifyItemChanged(i, CanceledEvent())
                    DownloadStatus.ON_COMPLETED -> adapter!!.notifyItemChanged(i, CompletedEvent())
                    DownloadStatus.ON_EXCEPTION_OCCURRED -> adapter!!.notifyItemChanged(i, ExceptionEvent())
                }
            }
        }
    }

    /**
     * The order matters: createAdapter must come first, because loadDataToAdapter reads the
     * adapter and setupRecyclerView uses both the adapter and mRecyclerView. The observer is
     * registered each time this runs.
     */
    override fun setupOriginalView(categoryInfo: CategoryInfo) {
        createAdapter(categoryInfo)
        bindHeader(categoryInfo)
        loadDataToAdapter()
        setupRecyclerView()
        DownloadManager.getInstance().addObserver(downloadListener)
    }

    override fun clearOriginalView() {
    }

    override fun initializeIcon(readingHistory: CategoryInfo) {}
    override fun listWithoutImage(): Boolean = true

    override fun onTapCoverView(readingHistory: CategoryInfo) {
        ReproHelper.trackTapIssue(ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_READING_HISTORY, this.toIssue(readingHistory)!!.title)
    }

    override fun onTapDescription(readingHistory: CategoryInfo) {
        ReproHelper.trackTapDescription(ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_READING_HISTORY, this.toIssue(readingHistory)!!.title)
    }

    /**
     * Returns null for every CategoryInfo passed in.
     */
    override fun toIssue(newLayoutHomeModel: CategoryInfo): Issue? = null

    /**
     * Payload types that updateDownloadStatus hands to notifyItemChanged, one per DownloadStatus;
     * only ProgressChanged carries data, the progress value.
     */
    class ProgressChanged(val progress: Int)
    class CanceledEvent
    class CompletedEvent
    class ExceptionEvent

    enum class DownloadStatus {
        ON_PROGRESS_CHANGED, ON_CANCELED, ON_COMPLETED, ON_EXCEPTION_OCCURRED
    }
}
