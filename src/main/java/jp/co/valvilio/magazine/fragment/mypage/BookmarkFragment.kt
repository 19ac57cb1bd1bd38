/*
 * Shows the user's bookmarks as a list. setupDataAsync asks BookmarkProvider to load them, and
 * handleLoadResult decides how the result reaches showBookmarks. A result not flagged as coming
 * from the network is shown as it is. A network result with bookmarks first collects their issue
 * ids, then fetches those issues and their tocs on a background thread, refreshes each cover URL
 * and only then shows the list. showBookmarks sorts the list, hands it to the adapter and records
 * it in the ReproHelper profile.
 */
package jp.co.valvilio.magazine.fragment.mypage

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import adapter.BookmarkAdapter
import app.reader2.TocRepository
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.BaseListFragment
import jp.co.valvilio.magazine.model.Bookmark
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.BookmarkProvider
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import kotlin.ExperimentalStdlibApi
import kotlin.concurrent.thread
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider

class BookmarkFragment : BaseListFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_bookmark
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<Bookmark> {
        return BookmarkAdapter()
    }

    override fun onResume() {
        super.onResume()
        ReproHelper.trackScreen(ReproHelper.ScreenEvent.MY_PAGE_BOOKMARK)
    }

    override fun setupEmptyStateView(rootView: View): View {
        val emptyImage = rootView.findViewById<ImageView>(R.id.empty_image)
        emptyImage.setImageDrawable(resources.getDrawable(2131231364))

        val emptyLargeTextView = rootView.findViewById<TextView>(R.id.empty_large_text)
        emptyLargeTextView.setText(R.string.no_bookmark_title)

        val emptySmallTextView = rootView.findViewById<TextView>(R.id.empty_small_text)
        emptySmallTextView.setText(R.string.no_bookmark_message)

        val emptyView = rootView.findViewById<View>(R.id.empty_state_view)
        // The empty view starts hidden and is returned to BaseListFragment, whose code decides
        // when to show it.
        emptyView.visibility = View.GONE
        return emptyView
    }

    @ExperimentalStdlibApi
    override fun setupDataAsync() {
        BookmarkProvider.getInstance()
            .load { bookmarks: List<Bookmark>?, flags: LoadListener.LoadStatus, exception: RemException? ->
                handleLoadResult(
                    bookmarks,
                    flags,
                    exception
                )
            }
    }

    @ExperimentalStdlibApi
    private fun handleLoadResult(list: List<Bookmark>?, flags: LoadListener.LoadStatus, e: RemException?) {
        if (flags.isNetwork) {
            // A set holds each issue id once, so three bookmarks spread over two issues give two
            // ids to fetch.
            val ids: MutableSet<String> = HashSet()

            if (list != null) {
                // map is used only for its side effect of filling ids; the list it returns is
                // discarded.
                list.map { ids.add(it.issue.id) }

                // loadIssues runs off the main thread; the issues' tables of contents (GET
                // /tocinfo, kept in the database) are fetched next, and cover URLs are updated
                // from them before the list is shown.
                thread {
                    // The issue fetch's three callback arguments are ignored, so the toc fetch
                    // starts whatever the issue fetch reports.
                    IssueProvider.getInstance().fetchIssuesByIds(ids.toList()) { _, _, _ ->
                        TocRepository.fetchTocs(ids.toList()) {
                            // Cover URLs are refreshed only after the issues and tocs are loaded.
                            list.map { item ->
                                item.updateCoverImageUrl()
                            }
                            showBookmarks(list)
                        }
                    }
                }
            } else {
                // A network result with no list still goes through showBookmarks, so the sort,
                // replaceData and the profile count all receive null.
                showBookmarks(null)
            }
        } else {
            // Results not flagged as network skip the issue and toc fetches and are shown with
            // their current cover URLs.
            showBookmarks(list)
        }
    }

    /**
     * Show the bookmarks that have been loaded.
     */
    fun showBookmarks(data: List<Bookmark>?) {
        // The call's return value is unused, so replaceData gets data in whatever order this call
        // leaves it.
        Bookmark.sortByRegisteredDate(data)
        replaceData(data)
        ReproHelper.ReproProfiles.setBookmarkCount(data)
    }
}
