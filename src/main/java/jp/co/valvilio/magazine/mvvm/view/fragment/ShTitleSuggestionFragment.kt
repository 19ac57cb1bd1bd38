/*
 * Shows up to ten title or issue names that match a typed keyword, with the matched part drawn in
 * bold black. The names come from an activity-scoped view model; creating the view starts a fetch
 * if its live data is still empty, and the observer caches the latest issues. Callers either
 * collect filterData themselves and pass the result to setIssueData, or call doForceUpdate so the
 * next live data delivery refilters with the stored keyword. Tapping a suggestion sends its
 * keyword to the ShBaseParentFragment that the host activity currently shows.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.activity.SearchActivity
import jp.co.valvilio.magazine.mvvm.model.response.TitlesInfo
import jp.co.valvilio.magazine.mvvm.view.adapter.searchHome.OnInputItemClickListener
import jp.co.valvilio.magazine.mvvm.view.adapter.searchHome.ShTitleSuggestionAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import java.util.Locale

class ShTitleSuggestionFragment : CmsPageFragment() {
    /**
     * Scoped to the activity, so fetched titles outlive this fragment's view and are shared with
     * other fragments of the same activity.
     */
    private val mShSuggestionViewModel by activityViewModels<ShSuggestionViewModel>()

    /**
     * Built once in createBaseViewAdapter and set back to null in onDestroyView, so a recreated
     * view gets a fresh adapter and listener.
     */
    private var mShTitleSuggestionAdapter: ShTitleSuggestionAdapter? = null
    /**
     * The container found by sh_recycler_section_suggestion; the RecyclerView itself is looked up
     * inside it.
     */
    private var mShSuggestionRecyclerView: View? = null
    private var mShSuggestionSectionTitle: TextView? = null
    private var mOnInputItemClickListener: OnInputItemClickListener? = null
    private var mShSuggestionProgressBar: ProgressBar? = null

    /* Represent the latest search keyword from the input */
    private var mInputKeyword: String = ""
    /**
     * Null until the observer first runs; until then filterData finds nothing and emits an empty
     * list.
     */
    private var mAllData: List<TitlesInfo>? = null

    /* Indicate need to fore update live data or not */
    internal var isNeedForeUpdate = false

    /**
     * Bolds only the first match, trying three ways in turn. Example with "Ab Cd" and "bc": the
     * plain search fails, and the space-stripped "AbCd" matches at 1. The substring "b " splits
     * into two parts, so the end is 1 + 2 + 2 - 1 = 4, and "b C" is bolded.
     */
    private fun getSpannableText(originalText: String, searchText: String): SpannableString {
        val spannableText = SpannableString(originalText)

        if (searchText.isNotEmpty()) {
            var startIndex = originalText.lowercase().indexOf(searchText.lowercase())
            var endIndex = startIndex + searchText.length

            // For case contains multiple spaces
            if (startIndex == -1) {
                // Second attempt: find the keyword in the title with its whitespace removed, then
                // map the index back onto the original text.
                val text = originalText.replace("\\s".toRegex(), "")
                startIndex = text.lowercase().indexOf(searchText.lowercase())
                if (startIndex != -1) {
                    // Check if there is one or multi spaces before start index
                    if (originalText.substring(0, startIndex).contains("\\s".toRegex())) {
                        // Get number of spaces
                        startIndex += originalText.substring(0, startIndex).split(" ").size - 1
                    }
                    // Set end index
                    val containTextArray = originalText.substring(
                        startIndex, startIndex + searchText.length
                    ).split(" ")
                    endIndex = startIndex + searchText.length + containTextArray.size - 1
                }
            }

            // For case input text contains space
            if (startIndex == -1) {
                // Third attempt: strip spaces from the keyword instead. For example, "ab cd"
                // against "abcd" gives the range 0 to 4.
                startIndex = originalText.lowercase().indexOf(
                    searchText.replace("\\s".toRegex(), "").lowercase()
                )
                endIndex = startIndex + searchText.replace("\\s".toRegex(), "").length
            }

            if (startIndex != -1) {
                // A ColorStateList with one empty state set applies black in every state; a size
                // of -1 and a null family keep the text's own size and font.
                ColorStateList(arrayOf(intArrayOf()), intArrayOf(Color.BLACK)).let {
                    TextAppearanceSpan(null, Typeface.BOLD, -1, it, null)
                }.also {
                    spannableText.setSpan(it, startIndex, endIndex, SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return spannableText
    }

    /**
     * The views must be found before initializeView uses them, and loadDataToAdapter comes last
     * because its observer touches the progress bar.
     */
    private fun initView(view: View) {
        mShSuggestionRecyclerView = view.findViewById(R.id.sh_recycler_section_suggestion)
        mShSuggestionSectionTitle = view.findViewById(R.id.sh_suggestion_title_textview)
        mShSuggestionProgressBar = view.findViewById(R.id.progress_bar)
        initializeView()
        loadDataToAdapter()
    }

    private fun initializeView() {
        // Init common view
        mShSuggestionSectionTitle?.visibility = View.GONE

        // Init title suggestion view
        mShTitleSuggestionAdapter?.setActivity(activity)
        // The adapter is attached to the inner RecyclerView as a vertical, non-reversed list.
        mShSuggestionRecyclerView?.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            // Set layout manager
            layoutManager = LinearLayoutManager(mShSuggestionRecyclerView?.context,
                RecyclerView.VERTICAL,
                false)
            // Set adapter
            adapter = mShTitleSuggestionAdapter
        }
    }

    private fun loadDataToAdapter() {
        // If live data does not have any data, we will do API to fetch the data
        if (mShSuggestionViewModel.liveDataSearchLatestTitles.value == null) {
            mShSuggestionProgressBar?.visibility = View.VISIBLE
            mShSuggestionViewModel.getAllInputSuggestions()
        }

        // Observe live data
        mShSuggestionViewModel.liveDataSearchLatestTitles.observe(viewLifecycleOwner) {
            mShSuggestionProgressBar?.visibility = View.GONE

            mAllData = it?.latestIssues
            // Update data
            if (isNeedForeUpdate) {
                // The filtering runs on Dispatchers.Default through flowOn, and the collect block
                // runs on the main thread. The flag is cleared only after the list has been set.
                lifecycleScope.launch {
                    filterData(mInputKeyword).collect {
                        setIssueData(it)
                        isNeedForeUpdate = false
                    }
                }
            }
        }
    }

    /**
     * Whitespace is removed and text is lowercased with Locale.ROOT before comparing, so "New
     * York" contains "wyo".
     */
    private fun matchContains(item: String, searchKeyword: String): Boolean {
        val compare = item.replace("\\s".toRegex(), "").lowercase(Locale.ROOT)
        val matchText = searchKeyword.replace("\\s".toRegex(), "").lowercase(Locale.ROOT)
        return compare.contains(matchText)
    }

    /**
     * Same normalisation as matchContains, so "New York" starts with "newy".
     */
    private fun startWithCompare(item: String, searchKeyword: String): Boolean {
        val compare = item.replace("\\s".toRegex(), "").lowercase(Locale.ROOT)
        val matchText = searchKeyword.replace("\\s".toRegex(), "").lowercase(Locale.ROOT)
        return compare.startsWith(matchText)
    }

    /**
     * Later calls return the same adapter until onDestroyView clears it.
     */
    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        if (mShTitleSuggestionAdapter == null) {
            mShTitleSuggestionAdapter = ShTitleSuggestionAdapter()
            mOnInputItemClickListener = object : OnInputItemClickListener {
                override fun onItemClick(keyword: String) {
                    // The return keeps the SearchActivity branch from also running.
                    if (activity is HomeContentActivity) {
                        val currentFragment =
                                (activity as HomeContentActivity).getCurrentFragment()
                        if (currentFragment is ShBaseParentFragment) {
                            currentFragment.onKeywordSelect(keyword)
                            return
                        }
                    }
                    if (activity is SearchActivity) {
                        val currentFragment =
                                activity?.supportFragmentManager?.findFragmentById(R.id.search_fragment)
                        if (currentFragment is ShBaseParentFragment) {
                            currentFragment.onKeywordSelect(keyword)
                        }
                    }
                }
            }
            mShTitleSuggestionAdapter?.setOnInputItemClickListener(mOnInputItemClickListener)
        }
        return mShTitleSuggestionAdapter as ShTitleSuggestionAdapter
    }

    override fun getLayoutId() = R.layout.mvvm_sh_fragment_suggestion

    override fun getViewType() = ViewType.LIST

    override fun getToolbarTitle(): Drawable? {
        return null
    }

    override fun showToolbarLine(): Boolean {
        return false
    }

    /**
     * Filters nothing itself. The stored keyword is used only when the live data next delivers a
     * value to the observer, such as on view creation or when a fetch completes.
     */
    fun doForceUpdate(searchKeyword: String) {
        mInputKeyword = searchKeyword.trim()
        isNeedForeUpdate = true
    }

    /**
     * A cold flow: nothing runs until it is collected, and each collection emits one list.
     * mInputKeyword is updated inside it, on the Default dispatcher.
     */
    fun filterData(searchKeyword: String): Flow<List<SpannableString>> {
        return flow {
            mInputKeyword = searchKeyword.trim()
            val suggestedList = mutableListOf<String>()
            // Get the TitleName or IssueName begin with search keyword
            mAllData?.forEach { latestTitlesInfo: TitlesInfo ->
                if (suggestedList.size < 10) {
                    // The title name is checked first, and the issue name only when the title does
                    // not match, so each entry adds at most one string.
                    if (startWithCompare(latestTitlesInfo.titleName, searchKeyword)) {
                        suggestedList.add(latestTitlesInfo.titleName)
                    } else if (startWithCompare(latestTitlesInfo.issueName, searchKeyword)) {
                        suggestedList.add(latestTitlesInfo.issueName)
                    }
                } else {
                    // Leaves only this lambda call; once ten names are collected, every remaining
                    // item is passed over by the size check.
                    return@forEach
                }
            }

            // If there is not enough 10 items, get the TitleName or IssueName contains search keyword but not begin with
            if (suggestedList.size < 10) {
                mAllData?.forEach { latestTitlesInfo: TitlesInfo ->
                    if (suggestedList.size < 10) {
                        // Entries whose title or issue name is already listed are skipped, so
                        // names found in the first pass are not added again.
                        if (!(suggestedList.contains(latestTitlesInfo.titleName) ||
                                        suggestedList.contains(latestTitlesInfo.issueName))
                        ) {
                            if (matchContains(latestTitlesInfo.titleName, searchKeyword)) {
                                suggestedList.add(latestTitlesInfo.titleName)
                            } else if (matchContains(latestTitlesInfo.issueName, searchKeyword)) {
                                suggestedList.add(latestTitlesInfo.issueName)
                            }
                        }
                    } else {
                        return@forEach
                    }
                }
            }

            // Convert text to span text
            val suggestedSpanableList = mutableListOf<SpannableString>()

            suggestedList.forEach {
                // Highlighting uses the trimmed keyword, while matching strips all whitespace
                // anyway.
                suggestedSpanableList.add(getSpannableText(it, mInputKeyword))
            }
            emit(suggestedSpanableList)
        }.flowOn(Dispatchers.Default)
    }

    fun setIssueData(list: List<SpannableString>) {
        // Caps the list at ten items; subList is a view of the given list, not a copy.
        if (list.size > 10) {
            setDataToViewAdapter(list.subList(0, 10))
        } else {
            setDataToViewAdapter(list)
        }
    }

    /**
     * The image is set, but both the image and the empty-state view start hidden; the view is
     * returned to the base class.
     */
    override fun setupEmptyStateView(rootView: View): View {
        val emptyImage = rootView.findViewById<ImageView>(R.id.empty_image)
        emptyImage.setImageDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.img_empty_state))
        val emptyView = rootView.findViewById<View>(R.id.empty_state_view)
        emptyImage.visibility = View.GONE
        emptyView.visibility = View.GONE
        return emptyView
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * The fragment can outlive its view, so view and adapter references are dropped here, and the
     * adapter's reference to the listener is released first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Release reference
        mShTitleSuggestionAdapter?.setOnInputItemClickListener(null)
        mOnInputItemClickListener = null
        mShTitleSuggestionAdapter = null
        mShSuggestionRecyclerView = null
        mShSuggestionSectionTitle = null
        mShSuggestionProgressBar = null
    }

    companion object {
        const val TAG = "ShSuggestionFragment"
    }
}
