/*
 * Runs a search screen that keeps a stack of child fragments in contentContainer and switches
 * between the home, suggestion, title-suggestion and keyword-result children as the user works
 * with a search box. Each text change goes into a StateFlow and also calls
 * removeUnwantedFragments. That method pops or shows children depending on whether the text is
 * empty. A debounced copy of the same flow runs filtering inside the title-suggestion child.
 * addFragment hides every existing child, adds the new one to the back stack tagged with its
 * simple class name, and enables swipe-to-refresh only for the home child. Two flags pass state
 * between the text listener, the flow and keyword selection.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputEditText
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.MainNavFragment
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.UiUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShBaseParentFragment : MainNavFragment() {

    private val mShSuggestionViewModel: ShSuggestionViewModel by activityViewModels()
    /**
     * Becomes visible only when text turns non-empty. It is hidden again by empty text in search
     * mode and by cancel.
     */
    internal var mShCrossBtn: ImageView? = null

    private var mShSuggestionEditText: TextInputEditText? = null
    private var mShCancelBtn: Button? = null
    private var mShSearchBoxLL: LinearLayout? = null
    private var mBottomTabLayout: LinearLayout? = null
    /**
     * True only while onKeywordSelect calls setText. onTextChanged skips fragment switching while
     * it is set, so a selected keyword does not push suggestion screens before the result screen
     * is added.
     */
    internal var isTextFromOnSelect = false
    /**
     * Set by the debounced flow when a non-empty query arrives and no title-suggestion child
     * exists. removeUnwantedFragments consumes and clears it the next time it creates that child.
     */
    internal var isTitleSuggestionForceUpdate = false
    /**
     * Looked up on the activity rather than this fragment's view, so it is shared with other
     * screens.
     */
    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * Simple class name of the child last passed to enableSwipeRefreshLayout.
     */
    private var currentFragmentTag: String? = null

    override fun showToolbarLine(): Boolean {
        return false
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun getToolbarTitle(): Drawable? {
        return ContextCompat.getDrawable(
            MagazineApplication.getAppContext(),
            2131231390)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Runs on every view creation. addFragment returns early if a child with the home tag
        // already exists.
        addFragment(ShSearchHomeFragment())
    }

    private fun addFragment(fragment: Fragment) {
        // Tags are simple class names, so at most one child of each class is added.
        if (childFragmentManager.findFragmentByTag(fragment::class.simpleName) != null) {
            return
        }
        // Each child is hidden in its own transaction, so only the newly added child stays
        // visible.
        for (i in 0 until childFragmentManager.fragments.size) {
            childFragmentManager.beginTransaction()
                .hide(childFragmentManager.fragments[i]).commit()
        }
        // Every add goes on the back stack, so popBackStackImmediate removes the most recently
        // added child. removeUnwantedFragments and onCancelButtonClick depend on this.
        childFragmentManager.beginTransaction()
            .add(
                R.id.contentContainer,
                fragment, fragment::class.simpleName
            )
            .addToBackStack(null)
            .commit()
        enableSwipeRefreshLayout(fragment)
    }

    private fun enableSwipeRefreshLayout(fragment: Fragment) {
        currentFragmentTag = fragment::class.simpleName
        // For example, adding ShSuggestionFragment sets the tag to its name and disables
        // pull-to-refresh. Adding ShSearchHomeFragment enables it.
        refreshLayout?.isEnabled = currentFragmentTag == ShSearchHomeFragment::class.simpleName
    }

    @OptIn(
        FlowPreview::class,
        ExperimentalCoroutinesApi::class
    )
    /**
     * The flow starts at "" and holds the latest text, and equal consecutive values are not
     * re-emitted. Each call adds another watcher, so initListener calls it once per view.
     */
    private fun TextInputEditText.getQueryTextChangeStateFlow(): StateFlow<String> {
        val query = MutableStateFlow("")
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                query.value = s.toString()
                if (!s.isNullOrEmpty() && mShCrossBtn?.visibility == View.GONE) {
                    mShCrossBtn?.visibility = View.VISIBLE
                }
                // Selection-driven text changes skip this, so onKeywordSelect controls the
                // fragment stack itself.
                if (isTextFromOnSelect.not()) {
                    removeUnwantedFragments(s.toString())
                }
            }
        })
        return query
    }

    private fun hideBottomTabLayout() {
        mBottomTabLayout?.apply {
            // Tabs are hidden when the latest-issues list has entries. They are shown when the
            // LiveData value, its list, or the list contents are null or empty.
            visibility = if (!mShSuggestionViewModel.liveDataSearchLatestTitles.value?.latestIssues.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.mvvm_sh_base_parent_fragment_suggestion, container, false)
    }

    private fun initView(view: View) {
        // Both the refresh layout and the bottom tabs belong to the activity, not to this
        // fragment's layout.
        refreshLayout = activity?.findViewById(R.id.swipe_refresh_layout)
        mShSuggestionEditText = view.findViewById(R.id.sh_suggestion_edittext)
        mShCancelBtn = view.findViewById(R.id.sh_suggestion_cancel_btn)
        mShCrossBtn = view.findViewById(R.id.sh_suggestion_clear_image)
        mShSearchBoxLL = view.findViewById(R.id.sh_search_box_ll)
        mBottomTabLayout = activity?.findViewById(R.id.home_tab_layout)
        cancelBtnOnClick()
        crossBtnOnClick()
        searchEditTextOnClick()
        loadInputSuggestionData()
    }

    private fun loadInputSuggestionData() {
        // The view model is activity-scoped, so suggestions are fetched once. Later view
        // recreations reuse the cached value.
        if (mShSuggestionViewModel.liveDataSearchLatestTitles.value == null) {
            mShSuggestionViewModel.getAllInputSuggestions()
        }
    }

    internal fun removeUnwantedFragments(keyword: String?) {
        // Empty text acts only in search mode, which is when cancel is visible.
        if (keyword != null && keyword.isEmpty()) {
            if (mShCancelBtn?.visibility == View.VISIBLE) {
                // Pops children from the top until ShSuggestionFragment is in the container, at
                // most child-count-minus-one times. With home, suggestion, title-suggestion and
                // keyword-result stacked, this pops keyword-result, then title-suggestion, then
                // stops.
                for (i in 1 until childFragmentManager.fragments.size) {
                    if (childFragmentManager.findFragmentById(R.id.contentContainer) is ShSuggestionFragment) {
                        break
                    }
                    childFragmentManager.popBackStackImmediate()
                }
                mShCrossBtn?.visibility = View.GONE
                val currentFragment = childFragmentManager.findFragmentById(R.id.contentContainer)
                currentFragment?.let {
                    enableSwipeRefreshLayout(it)
                }
                if (currentFragment is ShSuggestionFragment) {
                    // Index 1 is the second child added. In the stack traced above, that is the
                    // suggestion child, which addFragment had hidden.
                    childFragmentManager.beginTransaction()
                        .show(childFragmentManager.fragments[1]).commit()
                } else {
                    if (currentFragment is ShTitleSuggestionFragment) {
                        // A title-suggestion child on top is popped before a fresh suggestion
                        // child is added.
                        childFragmentManager.popBackStackImmediate()
                    }
                    addFragment(ShSuggestionFragment())
                }
            }
        } else {
            //remove search keyword fragment
            if (childFragmentManager.findFragmentById(R.id.contentContainer) is ShKeywordSearchFragment) {
                // Typing again drops the keyword-result screen so suggestions return.
                childFragmentManager.popBackStackImmediate()
            }
            val titleSuggestionFragment =
                childFragmentManager.findFragmentByTag(ShTitleSuggestionFragment::class.simpleName)
            if (titleSuggestionFragment != null) {
                if (titleSuggestionFragment.isHidden) {
                    childFragmentManager.beginTransaction().show(titleSuggestionFragment).commit()
                    enableSwipeRefreshLayout(titleSuggestionFragment)
                }
            } else {
                //show title suggestion fragment
                val shTitleSuggestionFragment = ShTitleSuggestionFragment()
                addFragment(shTitleSuggestionFragment)
                keyword?.let {
                    // A query that arrived before this child existed is applied to it once.
                    if (isTitleSuggestionForceUpdate) {
                        shTitleSuggestionFragment.doForceUpdate(it)
                        isTitleSuggestionForceUpdate = false
                    }
                }
            }
        }
    }

    private fun searchEditTextOnClick() {
        // On finger up this sets up the cursor, focus and keyboard. The first touch enters search
        // mode: the hint is cleared, cancel is shown, and the suggestion child is added. Returning
        // false lets the EditText still handle the touch.
        mShSuggestionEditText?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (mShSuggestionEditText?.isCursorVisible == false) {
                    mShSuggestionEditText?.isCursorVisible = true
                }
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                if (!view.isFocused) {
                    view.requestFocus()
                    UiUtil.getInstance().showKeyboard(view)
                }
                //handle when cancel btn first time from hide to show
                if (mShCancelBtn?.visibility == View.GONE) {
                    mShSuggestionEditText?.hint = ""
                    mShCancelBtn?.visibility = View.VISIBLE
                    addFragment(ShSuggestionFragment())
                } else if (childFragmentManager.fragments[childFragmentManager.fragments.size - 1] is ShKeywordSearchFragment) {
                    removeUnwantedFragments(mShSuggestionEditText?.text.toString())
                }
                hideBottomTabLayout()
            }
            return@setOnTouchListener false
        }
        //handle search keyboard search button action
        mShSuggestionEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val inputText = mShSuggestionEditText?.text.toString()
                // Empty text is ignored on the search key. The listener returns true, consuming
                // every editor action.
                if (inputText.isNotEmpty()) {
                    onKeywordSelect(inputText)
                }
            }
            true
        }
        initListener()
    }

    /**
     * Keyword and page go in as "keyword" and "tab" arguments. The keyword is saved through the
     * view model before the result child is added.
     */
    private fun startSearchForResults(keyword: String, page: String = ISSUE_PAGE, isRegistered: Boolean) {
        val shKeywordSearchFragment = ShKeywordSearchFragment()
        val bundle = Bundle()
        bundle.putString("keyword", keyword)
        bundle.putString("tab", page)
        shKeywordSearchFragment.arguments = bundle
        mShSuggestionViewModel.saveOrUpdateKeyword(keyword, isRegistered)
        addFragment(shKeywordSearchFragment)
    }

    private fun cancelBtnOnClick() {
        mShCancelBtn?.setOnClickListener {
            onCancelButtonClick()
        }
    }

    /**
     * Clearing the text fires onTextChanged with "" after cancel is already GONE, so
     * removeUnwantedFragments does nothing here. The stack is then reset below.
     */
    fun onCancelButtonClick() {
        mShCrossBtn?.visibility = View.GONE
        mShCancelBtn?.visibility = View.GONE
        mShSuggestionEditText?.text?.clear()
        mShSuggestionEditText?.clearFocus()
        UiUtil.getInstance().hideKeyboard(mShSuggestionEditText)
        showBottomTabLayout()
        mShSuggestionEditText?.hint=resources.getText(R.string.sh_edit_text_hint)
        //to remove all previous fragment
        for (i in 1 until childFragmentManager.fragments.size) {
            childFragmentManager.popBackStackImmediate()
        }
        if (childFragmentManager.fragments[0] != null) {
            // Reshows the first child, which addFragment had hidden.
            childFragmentManager.beginTransaction().show(childFragmentManager.fragments[0]).commit()
        }
        val currentFragment = childFragmentManager.findFragmentById(R.id.contentContainer)
        currentFragment?.let {
            enableSwipeRefreshLayout(it)
        }
        if (currentFragment is ShSearchHomeFragment){
            currentFragment.refreshData()
        }
    }

    private fun crossBtnOnClick() {
        mShCrossBtn?.setOnClickListener {
            // Clearing fires onTextChanged with "". With cancel visible, this runs the empty-text
            // branch of removeUnwantedFragments.
            mShSuggestionEditText?.text?.clear()
        }
    }

    // Debounced query text drives title suggestion filtering while the title suggestion screen is shown
    @FlowPreview
    @ExperimentalCoroutinesApi
    private fun initListener() {
        // Collection is tied to the view lifecycle and stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            mShSuggestionEditText?.let {
                it.getQueryTextChangeStateFlow()
                    .debounce(300L)
                    .transform { query ->
                        val shTitleSuggestionFragment =
                            childFragmentManager.findFragmentByTag(ShTitleSuggestionFragment::class.simpleName)
                        // A non-empty query with no title-suggestion child only sets the pending
                        // flag. Only queries that find the child pass on for filtering.
                        if (query.isNotEmpty() && shTitleSuggestionFragment == null) {
                            isTitleSuggestionForceUpdate = true
                        }
                        if (query.isNotEmpty() && shTitleSuggestionFragment != null) {
                            emit(query)
                        }
                    }
                    .transformLatest { query ->
                        val shTitleSuggestionFragment = withContext(Dispatchers.Main) {
                            childFragmentManager.findFragmentByTag(ShTitleSuggestionFragment::class.simpleName)
                        }
                        if (shTitleSuggestionFragment is ShTitleSuggestionFragment) {
                            emitAll(shTitleSuggestionFragment.filterData(query))
                        }
                    }
                    .flowOn(Dispatchers.Default)
                    .collect {
                        // Looked up again because the child may have been removed while filtering
                        // ran.
                        val shTitleSuggestionFragment =
                            childFragmentManager.findFragmentByTag(ShTitleSuggestionFragment::class.simpleName)
                        if (shTitleSuggestionFragment is ShTitleSuggestionFragment) {
                            shTitleSuggestionFragment.setIssueData(it)
                        }

                    }
            }
        }
    }

    fun onKeywordSelect(keyword: String, page: String = ISSUE_PAGE, isRegistered: Boolean = false) {
        // setText is skipped when the text already matches, so no extra text change fires.
        if (mShSuggestionEditText?.text.toString() != keyword) {
            isTextFromOnSelect = true
            mShSuggestionEditText?.setText(keyword)
            isTextFromOnSelect = false
        }
        mShSuggestionEditText?.clearFocus()
        mShSuggestionEditText?.isCursorVisible = false
        mShCancelBtn?.visibility = View.VISIBLE
        // The cancel button is forced visible so empty text later still counts as search mode.
        startSearchForResults(keyword, page, isRegistered)
        MagazineAnalytics.trackSearchKeywordClick(keyword)
    }

    private fun showBottomTabLayout() {
        mBottomTabLayout?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // initView reassigns these when the view is created again.
        mShSuggestionEditText = null
        mShCancelBtn = null
        mShCrossBtn = null
        mShSearchBoxLL = null
    }


    companion object {
        const val TAG = "ShBaseParentFragment"
        /**
         * These values are passed as the "tab" argument to the keyword-result child.
         */
        const val ISSUE_PAGE = "not_page"
        const val ARTICLE_PAGE = "page"
    }

}
