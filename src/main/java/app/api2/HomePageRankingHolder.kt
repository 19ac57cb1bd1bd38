/*
 * Shows a home-screen row for one category: a title bar with the category name and a show-all
 * button, above a horizontal list of page rankings. setupOriginalView binds the title, starts a
 * background task that loads the ranking for the fixed key "all" from PageRankingCache, and
 * attaches the adapter to the RecyclerView. When the ranking arrives, the issues it references are
 * fetched by id, combined with the ranking items into PageRankingInfo entries and posted to the
 * main thread into the adapter. An unsuccessful, unfinished or empty load posts null instead. The
 * adapter is created once in init and reused on every bind.
 */
package app.api2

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
import app.api.response.PageRankingResponse
import app.home.PageRankingCache
import background.BackgroundTask2
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.PageRankingActivity
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.home.HomePageRankingCategoryAdapter
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.model.db.PageRanking
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder
import retrofit.RetrofitError

class HomePageRankingHolder private constructor(mView: View, activity: FragmentActivity) : BaseIssueViewHolder<CategoryInfo>(
        mView, activity, R.dimen.issue_large_thumbnail_width,
        R.dimen.issue_large_thumbnail_height
) {
    /**
     * The ranking is always loaded under this key, whatever category is bound.
     */
    private val categoryKey = "all"
    private var newBackNumberView: View
    private val newBackNumberTitle: View
    /**
     * Set in init and never reset in this class, which the !! uses in setupOriginalView and the
     * background task rely on.
     */
    private var adapter: HomePageRankingCategoryAdapter? = null
    private var titleBarHeight: Float? = null
    /**
     * Runs only through postRankingData, so the adapter is updated on the main thread.
     */
    private fun setAdapterData(adapter: HomePageRankingCategoryAdapter, data: List<PageRankingInfo>?) {
        adapter.setData(data)
    }

    /**
     * The views are looked up on every bind, and the click listener is replaced each time, so it
     * always captures the currently bound category.
     */
    private fun bindCategory(category: CategoryInfo) {
        val categoryView = newBackNumberTitle.findViewById<TextView>(R.id.new_home_category_name)
        categoryView.text = category.categoryName
        val showAllText = newBackNumberTitle.findViewById<Button>(R.id.new_home_show_all_text)
        showAllText.setOnClickListener { onShowAllClicked(category, it) }
    }

    override fun setupOriginalView(category: CategoryInfo) {
        bindCategory(category)
        // fetchRanking runs inside doInBackground; its results reach the adapter only through a
        // post to the main looper.
        object : BackgroundTask2() {
            override fun doInBackground() {
                fetchRanking(adapter!!)
            }
        }.execute()
        val dataAdapter = adapter
        // The activity is handed to the adapter before it is attached to the list.
        dataAdapter!!.setActivity(activity)
        val recyclerView = newBackNumberView.findViewById<RecyclerView>(R.id.recycler_view)
        // Horizontal and not reversed, so the first ranking item sits at the start of the row.
        recyclerView.layoutManager = LinearLayoutManager(newBackNumberView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    override fun clearOriginalView() {}
    override fun initializeIcon(category: CategoryInfo) {}

    private fun onShowAllClicked(categoryInfo: CategoryInfo, v: View?) {
        // The CategoryInfo is sent under the "index" extra; putExtra accepts it only as a
        // Serializable or Parcelable value.
        val intent = Intent(activity, PageRankingActivity::class.java)
        intent.putExtra("index", categoryInfo)
        activity.startActivity(intent)
    }

    override fun onTapCoverView(category: CategoryInfo) {}
    override fun onTapDescription(category: CategoryInfo) {}
    override fun listWithoutImage(): Boolean {
        return true
    }

    /**
     * The row stands for a category rather than a single issue, so there is no issue to return.
     */
    override fun toIssue(category: CategoryInfo): Issue? {
        return null
    }

    init {
        // Views and the adapter are set up once here, so every later bind reuses the same adapter
        // instance.
        newBackNumberView = mView.findViewById(R.id.new_back_number_view)
        newBackNumberTitle = mView.findViewById(R.id.new_back_number_title)
        adapter = HomePageRankingCategoryAdapter()
        titleBarHeight = activity.getResources().getDimension(R.dimen.home_page_ranking_category_title_bar_height)
    }

    interface RankingCallback {
        fun onError(error: RetrofitError)
        fun onSuccess(response: PageRankingResponse)
    }

    /**
     * A single load listener handles the result; a ranking of n items leads to one issue fetch for
     * its distinct ids, followed by one post to the adapter.
     */
    private fun fetchRanking(adapter: HomePageRankingCategoryAdapter) {
        PageRankingCache.loadRanking(categoryKey, object : LoadListener<PageRanking> {
            override fun onLoaded(obj: PageRanking?, status: LoadListener.LoadStatus, error: RemException?) {
                // A null or empty result, or an intermediate status, clears the adapter by posting null.
                if (status.hasMoreCalls() || obj == null || obj.getItems().isEmpty()) {
                    // the load did not succeed or
                    // the result is empty
                    postRankingData(adapter, null)
                    return
                }
                // the result contains a list of rankings
                val items = obj.getItems()

                // fetch all the issues referenced in the ranking list
                val keys = items.map { it.issueId }.toSet()
                // Ids are de-duplicated first, so items with ids A, A, B request only [A, B]; the
                // other two callback values are ignored and the fetched issues are matched to all
                // the items.
                IssueProvider.getInstance().fetchIssuesByIds(keys.toList()) { result, _, _ ->
                    // process the requested issues
                    postRankingData(adapter, PageRankingInfo.toList(obj.getItems(), result))
                }
            }
        })
    }

    private fun postRankingData(adapter: HomePageRankingCategoryAdapter, rankings: List<PageRankingInfo>?) {
        // A new main-looper Handler is made per post; setData runs later on the main thread, not
        // in the calling thread.
        Handler(Looper.getMainLooper()).post(Runnable { setAdapterData(adapter, rankings) })
    }

    companion object {
        /**
         * Inflates the row layout and returns the holder as the base type.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            val mView = getItemView(parent, R.layout.list_new_home_page_ranking_item)
            return HomePageRankingHolder(mView, activity)
        }
    }
}
