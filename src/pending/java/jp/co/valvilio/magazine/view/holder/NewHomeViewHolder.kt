/*
 * ViewHolder for one CategoryInfo row of the new home list: a title with a button that opens
 * AllMagazineActivity, and a horizontal RecyclerView of issues. onSetupItem creates a fresh
 * NewHomeCategoryAdapter and starts a BackgroundTask2 that asks IssueProvider for issues. The
 * results are sorted unless already ordered, then handed to the adapter on the main looper. It
 * also registers a DownloadManager listener, whose callbacks become payload events sent to the
 * adapter positions of the matching issue; onUnbind removes that listener. Instances are made only
 * through the companion's create.
 */
package jp.co.valvilio.magazine.view.holder

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import com.valvilio.tech.mobile.perf.a.p
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.AllMagazineActivity
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.newhome.NewHomeCategoryAdapter
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.DataCallback
import jp.co.valvilio.magazine.provider.DataCallback.LoadStatus
import jp.co.valvilio.magazine.provider.data.IssueProvider
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.util.download.DownloadManager
import background.BackgroundTask2
import jp.co.valvilio.magazine.view.adapter.base.IssueListAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseViewHolder

class NewHomeViewHolder : BaseViewHolder<CategoryInfo> {

    /**
     * Replaced on each onSetupItem. updateDownloadStatus and the background load read it with !!,
     * so both require onSetupItem to have run first.
     */
    private var categoryAdapter: NewHomeCategoryAdapter? = null
    private val backNumberTitle: View
    private val backNumberView: View
    private val issues: MutableList<Issue> = ArrayList()
    private val itemAdapter: IssueListAdapter<*, *>

    /**
     * Held in a field so that onUnbind can remove the same instance that onSetupItem added.
     */
    private val downloadListener = object : DownloadManager.DownloadListener {

        override fun onProgressChanged(issueId: String, progress: Int, total: Int, issueKiosk: IssueKiosk) {
            updateDownloadStatus(issueId, progress, DownloadStatus.ON_PROGRESS_CHANGED)
        }

        override fun onCanceled(issueId: String, code: Int) {
            updateDownloadStatus(issueId, 0, DownloadStatus.ON_CANCELED)
        }

        override fun onCompleted(issueId: String, code: Int) {
            updateDownloadStatus(issueId, 0, DownloadStatus.ON_COMPLETED)
        }

        override fun onExceptionOccurred(issueId: String, e: Exception, code: Int) {
            updateDownloadStatus(issueId, 0, DownloadStatus.ON_EXCEPTION_OCCURRED)
        }

        // onStarted sends no event; the item first changes when progress is reported.
        override fun onStarted(issueId: String) {
        }
    }

    override fun onUnbind() {
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    enum class DownloadStatus {
        ON_PROGRESS_CHANGED, ON_CANCELED, ON_COMPLETED, ON_EXCEPTION_OCCURRED
    }

    /**
     * Walks every position of adapter.issues and sends a payload to each one whose id matches, so
     * the adapter can apply a partial rebind. Example: ids [a, b, a] with issueId a notify
     * positions 0 and 2. With an empty list the range is 0..-1, so nothing is notified.
     */
    fun updateDownloadStatus(issueId: String, progress: Int, status: DownloadStatus) {
        val adapter = categoryAdapter!!
        val range = 0..(adapter.issues.size - 1)
        for (i in range) {
            val issue = adapter.issues[i]
            if (issue.id == issueId) {
                when (status) {
                    DownloadStatus.ON_PROGRESS_CHANGED -> {
                        adapter.notifyItemChanged(i, ProgressEvent(progress))
                    }
                    DownloadStatus.ON_CANCELED -> adapter.notifyItemChanged(i, CanceledEvent())
                    DownloadStatus.ON_COMPLETED -> adapter.notifyItemChanged(i, CompletedEvent())
                    DownloadStatus.ON_EXCEPTION_OCCURRED -> adapter.notifyItemChanged(i, ExceptionEvent())
                }
            }
        }
    }

    /**
     * Payload that carries the progress value; it is readable from outside but set only at
     * construction.
     */
    class ProgressEvent(progress: Int) {
        var progress: Int = 0
            private set

        init {
            this.progress = progress
        }
    }

    /**
     * These payloads carry no data; only their type tells which download outcome happened.
     */
    internal class CanceledEvent

    internal class CompletedEvent

    internal class ExceptionEvent

    override fun isIssueVisible(): Boolean {
        return true
    }

    override fun onSetupItem(categoryInfo: CategoryInfo) {
        // A new adapter per setup, so a rebound holder shows no issues until loadIssues delivers
        // them.
        categoryAdapter = NewHomeCategoryAdapter(categoryInfo)
        val text = backNumberTitle.findViewById<TextView>(R.id.new_home_category_name)
        text.text =  categoryInfo.categoryName
        val button = backNumberTitle.findViewById<Button>(R.id.new_home_button)

        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                p.d()
                val token = p.a(this, "onClick")
                try {
                    openAllMagazines(view)
                } finally {
                    p.a(token)
                }
            }

            private fun openAllMagazines(view: View?) {
                val intent = Intent(activity, AllMagazineActivity::class.java)
                intent.putExtra("index", categoryInfo)
                activity.startActivity(intent)
            }
        })
        (object : BackgroundTask2() {
            override fun doInBackground() {
                loadIssues(categoryInfo.categoryId, categoryAdapter!!)
            }
        }).execute()
        // Results reach the adapter only through a main-looper post, so when this runs on the main
        // thread, setIssues happens after onSetupItem returns.
        categoryAdapter!!.setActivity(activity)
        val recyclerView = backNumberView.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(backNumberView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = categoryAdapter

        // Registered on every onSetupItem; onUnbind removes the listener again, so each bind
        // holds one registration.
        DownloadManager.getInstance().addListener(downloadListener)
    }

    /**
     * Chooses the provider call by id: "-1" uses fetchNewIssues and "-111" uses fetchRecentIssues,
     * whose list is passed on unsorted. Any other id uses fetchIssues for that category. In every
     * case loadStatus and remException are ignored, and data is passed on even when null.
     */
    private fun loadIssues(categoryId: String, adapter: NewHomeCategoryAdapter) {
        if (categoryId == "-1") {
            IssueProvider.getInstance().fetchNewIssues(object : DataCallback<MutableList<Issue>> {
                override fun onDataLoaded(data: MutableList<Issue>?, loadStatus: LoadStatus?, remException: RemException?) {
                    sortAndShowIssues(adapter, data, false)
                }
            })
        } else if (categoryId == "-111") {
            IssueProvider.getInstance().fetchRecentIssues(object : DataCallback<MutableList<Issue>> {
                override fun onDataLoaded(data: MutableList<Issue>?, loadStatus: LoadStatus?, remException: RemException?) {
                    sortAndShowIssues(adapter, data, true)
                }
            })
        } else {
            IssueProvider.getInstance().fetchIssues(categoryId, object : DataCallback<MutableList<Issue>> {
                override fun onDataLoaded(data: MutableList<Issue>?, loadStatus: LoadStatus?, remException: RemException?) {
                    sortAndShowIssues(adapter, data, false)
                }
            })
        }
    }

    override fun onBindItem(readingHistory: CategoryInfo) {
    }

    /**
     * When sorting is needed, the list is sorted in place on the callback's thread before being
     * handed to the adapter.
     */
    private fun sortAndShowIssues(adapter: NewHomeCategoryAdapter, issueList: List<Issue>?, presorted: Boolean) {
        if (!presorted) {
            Issue.sortByPublicationDate(issueList)
        }
        // Adapter updates must run on the main thread, so the list is posted there in a runnable.
        Handler(Looper.getMainLooper()).post(IssueSortRunnable(adapter, issueList))
    }

    override fun onDescriptionTapped(readingHistory: CategoryInfo) {
        val tapped = ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_READING_HISTORY
        val issue = getIssue(readingHistory)
        ReproHelper.logEvent(tapped, issue!!.title)
    }

    override fun getIssue(newLayoutHomeModel: CategoryInfo): Issue? {
        return null
    }

    override fun onIssueTapped(readingHistory: CategoryInfo) {
        val tapped = ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_READING_HISTORY
        val issue = getIssue(readingHistory)
        ReproHelper.logEvent(tapped, issue!!.title)
    }

    /**
     * A nested class rather than an inner one, so it holds only the adapter and the list and no
     * reference to the holder.
     */
    private class IssueSortRunnable(private val adapter: NewHomeCategoryAdapter, private val list: List<Issue>?) : Runnable {

        override fun run() {
            val token = p.a(this, "run")
            try {
                updateIssues()
            } finally {
                p.a(token)
            }
        }

        private fun updateIssues() {
            adapter.setIssues(list)
        }
    }

    /**
     * Private, so construction goes through create. The large thumbnail dimensions are passed to
     * the base holder.
     */
    private constructor(view: View, activity: FragmentActivity, itemAdapter: IssueListAdapter<*, *>) : super(view, activity,
            R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
        this.itemAdapter = itemAdapter
        backNumberTitle = view.findViewById(R.id.new_back_number_title)
        backNumberView = view.findViewById(R.id.new_back_number_view)
    }

    companion object {

        /**
         * Inflates list_new_home_item into parent through getItemView and wraps the view in a new
         * holder.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity, adapter: IssueListAdapter<*, *>): BaseViewHolder<*> {
            val v = BaseViewHolder.getItemView(parent, R.layout.list_new_home_item)
            return NewHomeViewHolder(v, activity, adapter)
        }
    }
}
