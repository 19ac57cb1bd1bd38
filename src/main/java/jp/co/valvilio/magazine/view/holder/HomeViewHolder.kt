/*
 * Binds one home-screen row for a category: the category name, a show-all button that opens
 * AllMagazineActivity, and a horizontal RecyclerView backed by a HomeCategoryAdapter. Each bind
 * builds a new adapter, loads the row's issues from IssueProvider in a background task, and
 * registers a download observer. Loaded issues are sorted by publication date unless they are the
 * ranking, then handed to the adapter on the main thread. Download callbacks find matching issues
 * in the adapter by id and send a typed payload through notifyItemChanged, so only those cells
 * redraw.
 */
package jp.co.valvilio.magazine.view.holder

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import background.BackgroundTask2
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.AllMagazineActivity
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.home.HomeCategoryAdapter
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.util.download.DownloadManager
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class HomeViewHolder private constructor(viewType : Int, view: View, activity : FragmentActivity) : BaseIssueViewHolder<CategoryInfo>(view, activity,
        R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
    private val scrollView: View = view.findViewById(R.id.scroll_view)
    private val newBackNumberTitle: View = view.findViewById(R.id.new_back_number_title)
    private val newBackNumberView: View = view.findViewById(R.id.new_back_number_view)
    /**
     * A viewType of -3 marks the last row, the only one that gets the extra bottom padding.
     */
    private val isLastRecyclerView : Boolean = viewType == -3
    /**
     * Null until the first setupOriginalView and replaced on every bind; the !! uses in
     * notifyIssueStatusChanged need a bind to have happened first.
     */
    private var adapter: HomeCategoryAdapter ?= null

    /**
     * Maps each download callback to a DownloadStatus. Only progress changes pass a real progress
     * value; the other states pass 0. onFirstPartCompleted2 is ignored.
     */
    private val downloadListener = object : DownloadManager.DownloadObserver {
        override fun onCompleted2(issueId: String, queueSize: Int) {
            notifyIssueStatusChanged(issueId, 0, DownloadStatus.ON_COMPLETED)
        }

        override fun onFirstPartCompleted2(issueId: String) {

        }

        override fun onProgressChanged2(issueId: String, progress: Int, queueSize: Int, issueKiosk: IssueKiosk, listIssue: ArrayList<Issue>?) {
            notifyIssueStatusChanged(issueId, progress, DownloadStatus.ON_PROGRESS_CHANGED)
        }

        override fun onFailed(issueId: String, exception: Exception, queueSize: Int) {
            notifyIssueStatusChanged(issueId, 0, DownloadStatus.ON_EXCEPTION_OCCURRED)
        }

        override fun onCanceled2(issueId: String, queueSize: Int) {
            notifyIssueStatusChanged(issueId, 0, DownloadStatus.ON_CANCELED)
        }
    }

    // "-1" loads all issues, "-111" the ranking, any other id the issues of that category
    private fun loadIssues(categoryId: String?, newHomeCategoryAdapter: HomeCategoryAdapter) {
        when (categoryId) {
            "-1" -> IssueProvider.getInstance().getAllIssues { issues, _, e ->
                onAllIssuesLoaded(newHomeCategoryAdapter, issues, e)
            }
            "-111" -> IssueProvider.getInstance().getSortedIssues { issues, _, e ->
                onRankingIssuesLoaded(newHomeCategoryAdapter, issues, e)
            }
            else -> IssueProvider.getInstance().getIssuesForCategory(categoryId) { issues, _, e ->
                onCategoryIssuesLoaded(newHomeCategoryAdapter, issues, e)
            }
        }
    }

    /**
     * Ranking issues keep the provider's order, while the other lists are sorted first. The post
     * makes setData run on the main thread, whatever thread the provider callback arrives on.
     */
    private fun updateAdapterIssues(newHomeCategoryAdapter: HomeCategoryAdapter, issues: List<Issue>?, isRanking: Boolean) {
        if (!isRanking)
            Issue.sortByPublicationDate(issues)
        Handler(Looper.getMainLooper()).post({ setAdapterData(newHomeCategoryAdapter, issues)})
    }

    private fun setupBottomPaddingOnLastRecyclerView() {
        if (isLastRecyclerView) {
            scrollView.setPadding(0, 0, 0, activity.resources
                    .getDimensionPixelSize(R.dimen.home_page_last_recycler_view_bottom_padding))
        }
    }

    private fun openAllMagazines(categoryInfo: CategoryInfo, v: View) {
        val intent = Intent(activity, AllMagazineActivity::class.java)
        intent.putExtra("index", categoryInfo)
        activity.startActivity(intent)
    }

    fun notifyIssueStatusChanged(issueId: String, progress: Int, status: HomeViewHolder.DownloadStatus) {
        // Scans every item instead of stopping at the first match, so an id listed twice updates
        // both cells. For example, data [A, B, A] with id A notifies positions 0 and 2. The cast
        // expects every adapter item to be an Issue.
        for (i in 0..adapter!!.data.size - 1) {
            val issue = adapter!!.data[i] as Issue
            if (issue.id == issueId) {
                when (status) {
                    // Passing a payload makes RecyclerView hand it to the adapter's partial bind
                    // instead of rebinding the whole cell.
                    DownloadStatus.ON_PROGRESS_CHANGED -> adapter!!.notifyItemChanged(i, ProgressEvent2(progress))
                    DownloadStatus.ON_EXCEPTION_OCCURRED -> adapter!!.notifyItemChanged(i, ExceptionEvent())
                    DownloadStatus.ON_CANCELED -> adapter!!.notifyItemChanged(i, CancelEvent())
                    DownloadStatus.ON_COMPLETED -> adapter!!.notifyItemChanged(i, CompletedEvent())
                }
            }
        }
    }

    /**
     * Runs once per bind, in this order: set the padding, create the adapter, fill the title and
     * button, start the background load, attach the adapter, and register the observer.
     */
    override fun setupOriginalView(categoryInfo: CategoryInfo) {
        setupBottomPaddingOnLastRecyclerView()
        adapter = HomeCategoryAdapter(categoryInfo)
        newBackNumberTitle.findViewById<TextView>(R.id.new_home_category_name).text = categoryInfo.categoryName
        newBackNumberTitle.findViewById<Button>(R.id.new_home_show_all_text).setOnClickListener { v: View ->
            openAllMagazines(categoryInfo, v)
        }
        // The local copy ties this bind's load to this bind's adapter. If a later bind replaces
        // the field, results from the older request still go to the older adapter.
        val newHomeCategoryAdapter = adapter!!
        object : BackgroundTask2() {
            override fun doInBackground() = loadIssues(categoryInfo.categoryId, newHomeCategoryAdapter)
        }.execute()
        // Set after the load has started. The load only touches the adapter's data through the
        // main-thread post.
        adapter!!.setActivity(activity)
        newBackNumberView.findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(newBackNumberView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@HomeViewHolder.adapter
        }
        // DownloadManager keeps its observers in a set, so a later bind adds no second
        // registration of this listener.
        DownloadManager.getInstance().addObserver(downloadListener)
    }

    /**
     * Returns null for every category.
     */
    override fun toIssue(newLayoutHomeModel: CategoryInfo): Issue? = null

    override fun clearOriginalView() {
        //nothing to do
    }
    override fun onTapCoverView(readingHistory: CategoryInfo) {
        ReproHelper.trackTapIssue(ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_READING_HISTORY,
                toIssue(readingHistory)!!.title)
    }

    override fun onTapDescription(readingHistory: CategoryInfo) {
        ReproHelper.trackTapDescription(ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_READING_HISTORY,
                toIssue(readingHistory)!!.title)
    }

    //not show icon
    override fun initializeIcon(readingHistory: CategoryInfo) {/*not show*/
    }

    /**
     * Always true for this row type.
     */
    override fun listWithoutImage() = true

    private fun setAdapterData(newHomeCategoryAdapter: HomeCategoryAdapter, it: List<Issue>?) {
        newHomeCategoryAdapter.setData(it)
    }

    /**
     * The exception is ignored here and in the two handlers below, so a failed load passes the
     * provider's list, possibly null, straight to setData.
     */
    private fun onAllIssuesLoaded(newHomeCategoryAdapter: HomeCategoryAdapter, it: List<Issue>?, e: RemException?) {
        updateAdapterIssues(newHomeCategoryAdapter, it, false)
    }

    private fun onRankingIssuesLoaded(newHomeCategoryAdapter: HomeCategoryAdapter, it: List<Issue>?, e: RemException?) {
        updateAdapterIssues(newHomeCategoryAdapter, it, true)
    }

    private fun onCategoryIssuesLoaded(newHomeCategoryAdapter: HomeCategoryAdapter, it: List<Issue>?, e: RemException?) {
        updateAdapterIssues(newHomeCategoryAdapter, it, false)
    }

    companion object {
        /**
         * Inflates list_new_home_item and passes viewType through, which is what drives the
         * last-row padding check.
         */
        fun createViewHolder(parent: ViewGroup, viewType : Int, activity : FragmentActivity): BaseIssueViewHolder<*> =
                HomeViewHolder(viewType, BaseIssueViewHolder.getItemView(parent, R.layout.list_new_home_item),
                        activity)
    }

    /**
     * Each status maps to exactly one payload class in notifyIssueStatusChanged.
     */
    enum class DownloadStatus {
        ON_PROGRESS_CHANGED,
        ON_CANCELED,
        ON_COMPLETED,
        ON_EXCEPTION_OCCURRED
    }

    /**
     * Carries the progress value from onProgressChanged2 to the adapter's partial bind.
     */
    internal class ProgressEvent2(var progress: Int)

    internal class CancelEvent

    internal class CompletedEvent

    internal class ExceptionEvent
}
