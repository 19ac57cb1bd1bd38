/*
 * Shows up to ten of the newest non-registered search keywords in a suggestion list, fed by a view
 * model shared with the host activity. The view model is fetched in onAttach, views are found and
 * the list is wired in onCreateView, and each onResume asks for data and observes it, filtering
 * and sorting before passing rows to the inherited adapter path. Tapping a row sends its keyword
 * to a parent search fragment in either host activity. onDestroyView drops view and adapter
 * references, so the next view builds a fresh adapter and listener.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.activity.SearchActivity
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.view.adapter.searchHome.OnItemClickListener
import jp.co.valvilio.magazine.mvvm.view.adapter.searchHome.ShSuggestionAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel
import jp.co.valvilio.magazine.provider.SearchKeywordType
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

open class ShSuggestionFragment : CmsPageFragment() {
    private var mShSuggestionViewModel: ShSuggestionViewModel? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mShSuggestionAdapter: ShSuggestionAdapter? = null
    /**
     * Holds the section container, not the list itself; the RecyclerView is looked up inside it by
     * its own id.
     */
    private var mShSuggestionRecyclerView: View? = null
    private var mShSuggestionSectionTitle: TextView? = null

    private var mShSuggestionProgressBar: ProgressBar? = null

    override fun getLayoutId(): Int {
        return R.layout.mvvm_sh_fragment_suggestion
    }

    override fun getToolbarTitle(): Drawable? {
        return null
    }

    override fun showToolbarLine(): Boolean {
        return false
    }

    override fun getViewType(): BasePageFragment.ViewType {
        return BasePageFragment.ViewType.LIST
    }

    override fun setupEmptyStateView(rootView: View): View {
        val imgEmpty = rootView.findViewById<ImageView>(R.id.empty_image)
        imgEmpty.setImageDrawable(ContextCompat.getDrawable(rootView.context, 2131231367))
        val emptyState = rootView.findViewById<View>(R.id.empty_state_view)
        // Both the image and the container start hidden, so the returned empty state stays
        // invisible until something else shows it.
        imgEmpty.visibility = View.GONE
        emptyState.visibility = View.GONE
        return emptyState
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, so the same instance and its live data outlive this fragment's
        // views and are shared with other fragments of that activity.
        mShSuggestionViewModel = ViewModelProvider(requireActivity()).get(
            ShSuggestionViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.mvvm_sh_fragment_suggestion, container, false)
        initView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unhooks the anonymous listener, which captures this fragment, before the references are
        // dropped; a later createBaseViewAdapter then builds a new pair.
        mShSuggestionAdapter?.setOnItemClickListener(null)
        mOnItemClickListener = null
        mShSuggestionAdapter = null
        mShSuggestionRecyclerView = null
        mShSuggestionSectionTitle = null
        mShSuggestionProgressBar = null
    }

    override fun onResume() {
        super.onResume()
        loadDataToAdapter()
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        // Reuses the existing adapter on repeat calls, so the listener is created and attached
        // only once per view.
        if (mShSuggestionAdapter == null) {
            mShSuggestionAdapter = ShSuggestionAdapter()
            mOnItemClickListener = object : OnItemClickListener {
                override fun onItemClick(mySearchInfo: MySearchInfo) {
                    activity?.let { homeActivity ->

                        if (homeActivity is HomeContentActivity && homeActivity.currentFragment is ShBaseParentFragment) {
                            (homeActivity.currentFragment as ShBaseParentFragment)
                                .onKeywordSelect(mySearchInfo.keyword)
                            // Returns so a home-activity match never falls through to the
                            // search-activity branch.
                            return
                        }
                        if (homeActivity is SearchActivity) {
                            val fragment = homeActivity.supportFragmentManager.findFragmentById(R.id.search_fragment)
                            // If the container holds any other fragment type, the tap is ignored.
                            if (fragment is ShBaseParentFragment) {
                                fragment.onKeywordSelect(mySearchInfo.keyword)
                            }
                        }
                    }
                }
            }
            mShSuggestionAdapter?.setOnItemClickListener(mOnItemClickListener)
        }
        return mShSuggestionAdapter as ShSuggestionAdapter
    }

    private fun initView(view: View) {
        mShSuggestionRecyclerView = view.findViewById(R.id.sh_recycler_section_suggestion)
        mShSuggestionSectionTitle = view.findViewById(R.id.sh_suggestion_title_textview)
        mShSuggestionProgressBar = view.findViewById(R.id.progress_bar)
        initializeView()
    }

    private fun initializeView() {
        // The adapter field is only set by createBaseViewAdapter, so the list gets an adapter here
        // only if that ran first.
        mShSuggestionAdapter?.setActivity(activity)
        val recyclerView: RecyclerView? = mShSuggestionRecyclerView?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(mShSuggestionRecyclerView?.context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = mShSuggestionAdapter
    }

    private fun loadDataToAdapter() {
        mShSuggestionViewModel?.getData()
        // The spinner is shown only when no value is cached yet; a held value reaches the new
        // observer at once and hides it again.
        if (mShSuggestionViewModel?.liveData?.value == null) {
            mShSuggestionProgressBar?.visibility = View.VISIBLE
        }
        // Example: 15 entries, 12 flagged with the non-registered ordinal, are sorted newest time
        // first and cut to the first 10.
        mShSuggestionViewModel?.liveData?.observe(viewLifecycleOwner) { data ->
            mShSuggestionProgressBar?.visibility = View.GONE
            // suggestion area has up to 10 items
            val list = data.filter { it.flag == SearchKeywordType.NON_REGISTERED.ordinal }
                .sortedByDescending { it.time }.take(10)
            if (null != mShSuggestionAdapter) {
                setIssueData(list)
            }
            // The section title is hidden whenever no entry passes the filter.
            if (list.isEmpty()) {
                mShSuggestionSectionTitle?.visibility = View.GONE
            } else {
                mShSuggestionSectionTitle?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only delegates to the inherited setDataToViewAdapter.
     */
    private fun setIssueData(data: List<MySearchInfo>) {
        setDataToViewAdapter(data)
    }

    companion object {
        const val TAG = "ShSuggestionFragment"
    }
}
