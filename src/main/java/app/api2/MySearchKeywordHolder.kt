/*
 * View holders for the keyword-search area of MyPageFragment: a saved-keyword row, an article
 * search-result row, and an update row that can delete its keyword. The companion factories each
 * inflate one layout through BaseIssueViewHolder.getItemView and pass in the fragment. The
 * fragment's pagerAdapter2 is the shared state: each navigation click sets saveKeywordPage and
 * calls updateSearchArguments with the my-search tab, the same page constant and the row's
 * keyword. The keyword rows receive their keyword in toIssue, so their clicks use whatever keyword
 * the last toIssue call stored. Result rows open either the issue detail or the reader, depending
 * on LoginManager.
 */
package app.api2

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper
import jp.co.valvilio.magazine.ralvavan.helper.ViewerLoadingCallback
import jp.co.valvilio.magazine.fragment.mypage.MyPageFragment
import jp.co.valvilio.magazine.model.ArticleSearchInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel
import jp.co.valvilio.magazine.provider.SearchKeywordType
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.ImageLoader
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder
import com.ralvavan.dp.reader.model.locations.ReaderLocation

class MySearchKeywordHolder : BaseIssueViewHolder<MySearchInfo> {

    private val keywordView: TextView
    /**
     * Null until toIssue runs. The click handlers pass it on unchanged, including when it is null.
     */
    private var keyword: String? = null

    private constructor(
        v: View,
        activity: FragmentActivity,
        myPageFragment: MyPageFragment
    ) : super(v, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
        keywordView = v.findViewById(R.id.ms_keyword_name)

        val holder = this

        val itemContainerSave = v.findViewById<LinearLayout>(R.id.ms_item_container_save)
        itemContainerSave.setOnClickListener { v -> onSaveClick(myPageFragment, holder, v) }

        // The update button is found on the activity, not on the row. Each holder built re-sets
        // the listener on that one button, so the most recently constructed holder's keyword is
        // the one used.
        val searchUpdateButton = activity.findViewById<Button>(R.id.ms_go_update)
        searchUpdateButton.setOnClickListener { v -> onUpdateClick(myPageFragment, holder, v) }
    }

    private fun onSaveClick(
        myPageFragment: MyPageFragment,
        holder: MySearchKeywordHolder,
        view: View
    ) {
        val adapter = myPageFragment.pagerAdapter2
        val pg = ConstUtil.SaveKeywordPage.MS_RESULT_PG

        // Both the saveKeywordPage field and the updateSearchArguments call get the same page
        // value.
        adapter.saveKeywordPage = pg
        adapter.updateSearchArguments(ConstUtil.Page.MYPAGE_MY_SEARCH_TAB, pg, holder.keyword)
    }

    private fun onUpdateClick(
        myPageFragment: MyPageFragment,
        holder: MySearchKeywordHolder,
        view: View
    ) {
        val adapter = myPageFragment.pagerAdapter2
        // Same steps as onSaveClick, differing only in the page constant.
        val pg = ConstUtil.SaveKeywordPage.MS_UPDATE_PG

        adapter.saveKeywordPage = pg
        adapter.updateSearchArguments(ConstUtil.Page.MYPAGE_MY_SEARCH_TAB, pg, holder.keyword)
    }

    override fun setupOriginalView(item: MySearchInfo?) {
    }

    // Only shows and remembers the keyword; this row has no issue behind it.
    override fun toIssue(item: MySearchInfo?): Issue? {
        keywordView.setText(item?.keyword)
        this.keyword = item?.keyword

        return null
    }

    override fun initializeIcon(item: MySearchInfo?) {
    }

    override fun clearOriginalView() {
    }

    companion object Factory {

        /**
         * The parent may be null and is passed to getItemView unchanged.
         */
        fun createSaveHolder(
            parent: ViewGroup?,
            activity: FragmentActivity,
            myPageFragment: MyPageFragment
        ): MySearchKeywordHolder {

            val v = BaseIssueViewHolder.getItemView(parent, R.layout.list_ms_home_item)
            return MySearchKeywordHolder(v, activity, myPageFragment)
        }

        /**
         * Builds the nested SearchResultHolder from its own layout, not an instance of this class.
         */
        fun createResultHolder(
            parent: ViewGroup?,
            activity: FragmentActivity,
            mMsResultAdapter: CornerBackgroundAdapter<ArticleSearchInfo>,
            myPageFragment: MyPageFragment
        ): SearchResultHolder {

            val v = BaseIssueViewHolder.getItemView(parent, R.layout.list_ms_result_item)
            return SearchResultHolder(v, activity, mMsResultAdapter, myPageFragment)
        }

        /**
         * Builds the nested SearchUpdateHolder. Its adapter is the one that delete taps remove
         * rows from.
         */
        fun createUpdateHolder(
            parent: ViewGroup?,
            activity: FragmentActivity,
            mMsUpdateAdapter: CornerBackgroundAdapter<MySearchInfo>,
            myPageFragment: MyPageFragment
        ): SearchUpdateHolder {

            val v = BaseIssueViewHolder.getItemView(parent, R.layout.list_ms_update_item)
            return SearchUpdateHolder(v, activity, mMsUpdateAdapter, myPageFragment)
        }
    }


    /**
     * Binds one article hit: publication date, title with the search keyword highlighted, issue
     * title, a new-article badge and a cover image.
     */
    class SearchResultHolder : BaseIssueViewHolder<ArticleSearchInfo> {

        private val adapter: CornerBackgroundAdapter<ArticleSearchInfo>
        private val titleView: TextView
        private val publicationView: TextView
        private val coverView: ImageView
        private val issueTitleView: TextView
        private val newArticleView: TextView
        // Prefix of the reader location built from an article's location
        private val locationPrefix = "readerLocation://0/"

        constructor(
            v: View,
            activity: FragmentActivity,
            mMsResultAdapter: CornerBackgroundAdapter<ArticleSearchInfo>,
            myPageFragment: MyPageFragment
        ) : super(v, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {

            adapter = mMsResultAdapter
            titleView = v.findViewById(R.id.list_pr_title)
            publicationView = v.findViewById(R.id.list_pr_publication)
            coverView = v.findViewById(R.id.cover_image)
            issueTitleView = v.findViewById(R.id.list_pr_issue_title)
            newArticleView = v.findViewById(R.id.list_pr_new_article)
        }

        override fun setupOriginalView(item: ArticleSearchInfo?) {
            publicationView.text = DisplayTextUtil.formatPublishedShortStart(item?.issue?.publicationDate)

            DisplayTextUtil.highlightText(item?.title, titleView, item?.searchKeyword)

            issueTitleView.text = item?.issue?.title?.name
            // The badge is VISIBLE only when UiUtil judges the issue's publication date recent.
            // Otherwise it is GONE, so it takes no space.
            newArticleView.visibility =
                if (UiUtil.getInstance().isRecent(item?.issue?.publicationDate)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // The cover URL comes from the issue together with the article's previewNum. A null
            // item or issue gives a null URL, which goes to the loader unchanged.
            val coverUrl = item?.issue?.setAndGetPreviewURL(item.issue, item.previewNum)
            // Width and height are read from the view at bind time. Before the view has been laid
            // out, Android reports both as 0.
            ImageLoader.loadImageWithPlaceholder(coverUrl, coverView, coverView.width, coverView.height)
        }

        override fun initializeIcon(item: ArticleSearchInfo?) {
        }

        /**
         * Only the three texts are reset. Badge visibility and the cover are set again by
         * setupOriginalView on each bind.
         */
        override fun clearOriginalView() {
            publicationView.text = ""
            titleView.text = ""
            issueTitleView.text = ""
        }

        override fun onTapCoverView(item: ArticleSearchInfo?) {
            // The title is taken through toIssue, so it is the article's issue title, or null when
            // the item or issue is null.
            ReproHelper.trackTapIssue(ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_READING_HISTORY, toIssue(item)?.title)
        }

        override fun onTapDescription(item: ArticleSearchInfo?) {
            ReproHelper.trackTapDescription(ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_READING_HISTORY, toIssue(item)?.title)
        }

        /**
         * Long tap opens the issue detail when isMsAvailable is true, and otherwise shows the
         * issue directly. A null issue is passed on in both cases.
         */
        override fun onLongTapCoverView(item: ArticleSearchInfo?) {
            if (LoginManager.getInstance().isMsAvailable) {
                Navigator.getInstance().openIssueDetail(item?.issue ?: null, activity)
            } else {
                Navigator.getInstance().showIssue(item?.issue ?: null, activity)
            }
        }

        override fun toIssue(item: ArticleSearchInfo?): Issue? {
            return item?.issue
        }

        /**
         * The lambda captures this holder so onInfoClick can reach its activity and
         * locationPrefix.
         */
        override fun getInfoContainerClickListener(): BaseIssueViewHolder.ItemClickListener<ArticleSearchInfo> {
            val holder = this
            return BaseIssueViewHolder.ItemClickListener { item -> this.onInfoClick(holder, item) }
        }

        override fun getCoverImageShortClickListener(): BaseIssueViewHolder.ItemClickListener<ArticleSearchInfo> {
            val holder = this

            return BaseIssueViewHolder.ItemClickListener { item -> this.onCoverClick(holder, item) }
        }

        override fun getDeleteButtonClickListener(): BaseIssueViewHolder.ItemClickListener<ArticleSearchInfo>? {
            return BaseIssueViewHolder.ItemClickListener { item -> this.onDeleteClick(item) }
        }

        private fun onDeleteClick(item: ArticleSearchInfo?) {
        }

        private fun onCoverClick(
            holder: SearchResultHolder,
            item: ArticleSearchInfo?
        ) {
            if (LoginManager.getInstance().isMsAvailable) {
                Navigator.getInstance().openIssueDetail(item?.issue ?: null, holder.activity)
            } else {
                val location = ReaderLocation.fromUrl(holder.locationPrefix + (item?.location ?: null))
                RalvavanViewerHelper.openReaderDefault(holder.activity,
                    item?.issue?.id ?: return,
                    location,
                    ViewerLoadingCallback(holder.activity))
            }
        }

        private fun onInfoClick(
            holder: SearchResultHolder,
            item: ArticleSearchInfo?
        ) {
            // Preview users get only the preview dialog. Everyone else follows the same two
            // branches as onCoverClick.
            if (LoginManager.getInstance().isPreviewUser) {
                UiUtil.getInstance().showPreviewDialog(holder.activity.supportFragmentManager)
            } else {
                if (LoginManager.getInstance().isMsAvailable) {
                    Navigator.getInstance().openIssueDetail(item?.issue ?: null, holder.activity)
                } else {
                    val location =
                        ReaderLocation.fromUrl(holder.locationPrefix + (item?.location ?: null))

                    RalvavanViewerHelper.openReaderDefault(holder.activity,
                        item?.issue?.id ?: return,
                        location,
                        ViewerLoadingCallback(holder.activity))
                }
            }
        }
    }

    /**
     * A row for one registered keyword. The row body and the activity's back-home button send the
     * pager to a page with that keyword, and the delete button removes it.
     */
    class SearchUpdateHolder : BaseIssueViewHolder<MySearchInfo> {

        private val keywordView: TextView
        private var keyword: String? = null
        private val viewModel: ShSuggestionViewModel
        /**
         * Kept as the specific activity given to the constructor. The view model lookup below uses
         * the base class's activity property.
         */
        private val fragmentActivity: FragmentActivity

        constructor(
            v: View,
            mMsUpdateFragmentActivity: FragmentActivity,
            mMsUpdateAdapter: CornerBackgroundAdapter<MySearchInfo>,
            myPageFragment: MyPageFragment
        ) : super(v, mMsUpdateFragmentActivity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
            this.fragmentActivity = mMsUpdateFragmentActivity
            keywordView = v.findViewById(R.id.ms_keyword_name)
            // The provider is scoped to the activity, so every update row in that activity shares
            // one ShSuggestionViewModel instance.
            viewModel = ViewModelProvider(activity).get(ShSuggestionViewModel::class.java)

            val holder = this

            val saveButton = v.findViewById<LinearLayout>(R.id.ms_item_container_update)
            // Found on the activity, not the row, so each new holder replaces the back-home
            // button's listener with its own.
            val homeButton = mMsUpdateFragmentActivity.findViewById<Button>(R.id.ms_back_home)
            val deleteButton = v.findViewById<LinearLayout>(R.id.ms_delete_button)

            saveButton.setOnClickListener { v -> onSaveClick(myPageFragment, holder, v) }
            homeButton.setOnClickListener { v -> onHomeClick(myPageFragment, holder, v) }
            // The delete handler receives the adapter so it can remove this row after the view
            // model drops the keyword.
            deleteButton.setOnClickListener { v -> onDeleteClick(holder, mMsUpdateAdapter, v) }
        }

        private fun onSaveClick(
            myPageFragment: MyPageFragment,
            holder: SearchUpdateHolder,
            view: View
        ) {
            val adapter = myPageFragment.pagerAdapter2
            val pg = ConstUtil.SaveKeywordPage.MS_RESULT_PG

            adapter.saveKeywordPage = pg
            adapter.updateSearchArguments(ConstUtil.Page.MYPAGE_MY_SEARCH_TAB, pg, holder.keyword)
        }

        private fun onHomeClick(
            myPageFragment: MyPageFragment,
            holder: SearchUpdateHolder,
            view: View
        ) {
            val adapter = myPageFragment.pagerAdapter2
            // Same steps as onSaveClick, but it sends the pager to the home page constant.
            val pg = ConstUtil.SaveKeywordPage.MS_HOME_PG

            adapter.saveKeywordPage = pg
            adapter.updateSearchArguments(ConstUtil.Page.MYPAGE_MY_SEARCH_TAB, pg, holder.keyword)
        }

        private fun onDeleteClick(
            holder: SearchUpdateHolder,
            mAdapter: CornerBackgroundAdapter<MySearchInfo>,
            view: View
        ) {
            // Does nothing until toIssue has stored a keyword for this row.
            val keyword = holder.keyword ?: return
            // The keyword is removed from the registered list, then this row (the adapter matches
            // rows by keyword) from the list.
            holder.viewModel.removeKeyword(keyword, SearchKeywordType.REGISTERED)
            mAdapter.removeItem(MySearchInfo(0, keyword, 0, 0))
        }

        override fun setupOriginalView(item: MySearchInfo?) {

        }

        // Only shows and remembers the keyword; this row has no issue behind it.
        override fun toIssue(item: MySearchInfo?): Issue? {
            this.keyword = item?.keyword
            keywordView.text = this.keyword

            return null
        }

        override fun initializeIcon(item: MySearchInfo?) {

        }

        override fun clearOriginalView() {

        }

        override fun onTapCoverView(item: MySearchInfo?) {
            // toIssue returns null here, so the tracked title is null. The call also stores the
            // item's keyword again and shows it.
            ReproHelper.trackTapIssue(ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_READING_HISTORY, toIssue(item)?.title)
        }

        override fun onTapDescription(item: MySearchInfo?) {
            // As with onTapCoverView, the title passed is null, and the keyword field and text are
            // refreshed from the item.
            ReproHelper.trackTapDescription(ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_READING_HISTORY, toIssue(item)?.title)
        }

        companion object

    }


}
