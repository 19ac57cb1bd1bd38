/*
 * Builds analytics events for the magazine app's page views, clicks and async viewer pages, sends
 * them to the tracker and writes a readable copy to the app log. Every public method follows the
 * same sequence: it assigns the shared eventType, builds a parameter map, sends it through
 * dispatchEvent, and then logs the text from DisplayTextUtil.buildRatTrackerLog. Maps are built
 * either by the private build* helpers, which send the event themselves, or inline, followed by an
 * explicit dispatchEvent call. The object holds state across calls: search counters and query text
 * set by callers, and magazine list names set by one call and read by later ones. Because
 * dispatchEvent reads eventType when it sends, eventType must be set before any helper is called.
 */
package jp.co.valvilio.magazine.util

import com.valvilio.tech.mobile.analytics.Event
import jp.co.valvilio.magazine.model.Issue
import org.json.JSONException
import org.json.JSONObject

object MagazineAnalytics {

    var lastScreenName: String? = null
    /**
     * Selects how computeTotalResults counts search results. Callers set it together with the
     * three counters below.
     */
    var isSearchMode = false
    /**
     * Sent as the search query by trackSearchResultPageView. It may be null, and the null goes
     * into the map unchanged.
     */
    var searchQuery: String? = null
    /**
     * Read only by trackSearchResultPageView, which reports it as it stands. trackSearchResultView
     * uses computeTotalResults instead.
     */
    var totalSearchResults = 0
    var baseResultCount = 0
    var extraResultCount = 0
    var filteredResultCount = 0

    /**
     * Set by trackMagazineListTabView and read by the list issue, sort, filter and click methods.
     * Reading a lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so the tab view must be tracked first.
     */
    lateinit var magazineListTabName: String
    /**
     * Nothing in this object assigns it, so callers must set it before any method that combines it
     * with the tab name.
     */
    lateinit var magazineListShortingButtonName: String
    /**
     * Overwritten by the sort, list and click methods each time they build a page name. Nothing
     * here reads it back except when building that same event.
     */
    lateinit var magazineListModifiedName: String
    /**
     * Holds the type of the event being built. It is shared by every method and read inside
     * dispatchEvent, so each public method assigns it before calling any builder.
     */
    lateinit var eventType: String


    /**
     * Logged-in users in this mode get the lite home page name, and all others get the normal home
     * name.
     */
    fun trackHomePageView(msLoginUser: Boolean) {
        eventType = ConstUtil.ParamKeys.PV.id
        // buildPgnParams sends the event as well as returning the map, so the next two lines only
        // log it.
        val params = buildPgnParams(if (msLoginUser) ConstUtil.LiteParamKeys.LITE_HOME.id else ConstUtil.ParamKeys.HOME.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackHomeRecommendClick(issue: Issue) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = buildTitleIssueParams(ConstUtil.ParamKeys.HOME_RECOMMEND.id, DisplayTextUtil.formatIssueTitle(issue), issue.title.id, issue.id, ConstUtil.ParamKeys.COMPLETE3.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackHomeFavoriteClick(issue: Issue) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = buildTitleIssueParams(ConstUtil.ParamKeys.HOME_FAVORITE.id, DisplayTextUtil.formatIssueTitle(issue), issue.title.id, issue.id, ConstUtil.ParamKeys.COMPLETE3.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    /**
     * itemPosition is zero-based and is shown one-based. A categoryId missing from the map is
     * printed as the text null, because string templates render a null value that way.
     */
    fun trackCategoryClick(categoryId: String, itemPosition: Int = 0, issueId: String = "", isMore: Boolean) {
        val params = hashMapOf<String, Any?>()
        val categoryMap = DisplayTextUtil.buildCategoryMap()
        this.eventType = ConstUtil.ParamKeys.CLICK.id
        if (isMore) {
            // For example, a "more" tap gives CATEGORY_<mapped name>_MORE, with no position or
            // issue id.
            params[ConstUtil.ParamKeys.COMP_ID.id] = "${ConstUtil.ParamKeys.CATEGORY.id}_${categoryMap[categoryId]}_${ConstUtil.ParamKeys.MORE.id}"
        } else {
            // For example, itemPosition 0 and issueId "A1" give CATEGORY_<mapped name>_1_A1.
            params[ConstUtil.ParamKeys.COMP_ID.id] = "${ConstUtil.ParamKeys.CATEGORY.id}_${categoryMap[categoryId]}_${itemPosition + 1}_$issueId"
        }
        // This map has no page name entry, so only the component id is sent.
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackLiteHelpClick() {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = buildPgnParams(ConstUtil.LiteParamKeys.LITE_HELP.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackBannerClick(bannerName: String) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val loginManager = LoginManager.getInstance()
        // Preview users are reported on the trial home page and everyone else on the normal home
        // page.
        val pgn = if (loginManager.isPreviewUser()) ConstUtil.ParamKeys.HOME_TRIAL.id else ConstUtil.ParamKeys.HOME.id
        val params = hashMapOf<String, Any?>()
        params[ConstUtil.ParamKeys.PGN.id] = pgn
        params[ConstUtil.ParamKeys.COMP_ID.id] = bannerName
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    /**
     * The category page name goes where the other helpers put the page name. The title id fills
     * the issue-id slot of buildIssueParams.
     */
    fun trackCategoryIssueClick(categoryId: String, issue: Issue) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = buildIssueParams(DisplayTextUtil.buildCategoryParam(categoryId), DisplayTextUtil.formatIssueTitle(issue), issue.title.id, ConstUtil.ParamKeys.COMPLETE3.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackViewerClick(issue: Issue) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = buildTitleIssueParams(ConstUtil.ParamKeys.VIEWER.id, DisplayTextUtil.formatIssueTitle(issue), issue.title.id, issue.id, ConstUtil.ParamKeys.COMPLETE4.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackItemDetailView(issue: Issue) {
        eventType = ConstUtil.ParamKeys.PV.id
        // Page views of the detail screen carry publisher and product code arrays but no
        // conversion object.
        val params = buildPublisherTitleParams(ConstUtil.ParamKeys.ITEM_DETAIL.id, DisplayTextUtil.formatIssueTitle(issue), issue.publisherInfo, issue.janCode, issue.title.id, issue.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackMagazineListTabView(tabName: String) {
        eventType = ConstUtil.ParamKeys.PV.id
        // The built name is stored so later list events (issue, sort, filter, click) report the
        // same tab.
        magazineListTabName = DisplayTextUtil.buildHomeParam(tabName)
        val params = buildPgnParams(magazineListTabName)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackMagazineListIssueView(issue: Issue) {
        eventType = ConstUtil.ParamKeys.PV.id
        // Reuses the stored tab name as the page name, so it reflects the last tab view that was
        // tracked.
        val params = buildTitleIssueParams(magazineListTabName, DisplayTextUtil.formatIssueTitle(issue), issue.title.id, issue.id, ConstUtil.ParamKeys.COMPLETE3.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackMagazineListSortView() {
        eventType = ConstUtil.ParamKeys.PV.id
        // Uses buildTitleParam, while trackMagazineListView uses buildTitleQuery with the same two
        // inputs.
        magazineListModifiedName = DisplayTextUtil.buildTitleParam(magazineListTabName, magazineListShortingButtonName)
        val params = buildPgnParams(magazineListModifiedName)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackMagazineListView() {
        eventType = ConstUtil.ParamKeys.PV.id
        magazineListModifiedName = DisplayTextUtil.buildTitleQuery(magazineListTabName, magazineListShortingButtonName)
        val params = buildPgnParams(magazineListModifiedName)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackMagazineListClick(issue: Issue) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        // Rebuilds the modified name from the current tab and button names, so a stale value from
        // earlier calls is never used here.
        magazineListModifiedName = DisplayTextUtil.buildTitleParam(magazineListTabName, magazineListShortingButtonName)
        val params = buildTitleParams(magazineListModifiedName, DisplayTextUtil.formatIssueTitle(issue), issue.title.id, ConstUtil.ParamKeys.COMPLETE2.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackIssueView(issue: Issue) {
        eventType = ConstUtil.ParamKeys.PV.id
        // The default status is COMPLETE1. Preview users are reported with COMPLETE5 instead.
        var status = ConstUtil.ParamKeys.COMPLETE1.id
        if (LoginManager.getInstance().isPreviewUser()) {
            status = ConstUtil.ParamKeys.COMPLETE5.id
        }
        // Unlike trackItemDetailView, this path adds a conversion object with the chosen status
        // set to 1.
        val params = buildPublisherTitleCvParams(ConstUtil.ParamKeys.VIEWER.id, DisplayTextUtil.formatIssueTitle(issue), issue.publisherInfo, issue.janCode, issue.title.id, issue.id, status)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackUserStatusClick() {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val loginManager = LoginManager.getInstance()
        val userType = loginManager.getPlanType()
        val params = hashMapOf<String, Any?>()
        // The plan type is reported as the user status inside the CP object. The click and view
        // variants differ only in eventType.
        addUserStatusParams(params, userType)
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackUserStatusView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val loginManager = LoginManager.getInstance()
        val userType = loginManager.getPlanType()
        val params = hashMapOf<String, Any?>()
        addUserStatusParams(params, userType)
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    /**
     * Same layout as trackCategoryClick without the category part. For example, position 2 with
     * issueId "B" gives LITE_TARGET_3_B.
     */
    fun trackLiteTargetClick(itemPosition: Int = 0, issueId: String = "", isMore: Boolean) {
        val params = hashMapOf<String, Any?>()
        this.eventType = ConstUtil.ParamKeys.CLICK.id
        if (isMore) {
            params[ConstUtil.ParamKeys.COMP_ID.id] = "${ConstUtil.LiteParamKeys.LITE_TARGET.id}_${ConstUtil.ParamKeys.MORE.id}"
        } else {
            params[ConstUtil.ParamKeys.COMP_ID.id] = "${ConstUtil.LiteParamKeys.LITE_TARGET.id}_${itemPosition + 1}_$issueId"
        }
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackLiteTargetView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(ConstUtil.LiteParamKeys.LITE_TARGET.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackTrendView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(ConstUtil.ParamKeys.TREND.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackTabPageByName(tabName: String) {
        eventType = ConstUtil.ParamKeys.PV.id
        val tabNameMap = DisplayTextUtil.getTabNameMap()
        // Tab names missing from the map give null, and then nothing is sent or logged, although
        // eventType has already been set.
        val pageName = tabNameMap[tabName]
        pageName?.let {
            val ratlog = DisplayTextUtil.buildRatTrackerLog(buildPgnParams(it))
            AppLogger.log(ratlog)
        }
    }

    fun trackTabPageView(tabName: String) {
        eventType = ConstUtil.ParamKeys.PV.id
        // Sends the page name built by buildArticleParam. trackSubTabView uses buildArticleQuery
        // for the same input.
        val params = buildPgnParams(DisplayTextUtil.buildArticleParam(tabName))
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackCategoryPageView(categoryId: String) {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(DisplayTextUtil.buildCategoryParam(categoryId))
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    /**
     * Declared to throw JSONException, because the article helper builds a JSONObject from the
     * ids.
     */
    @Throws(JSONException::class)
    fun trackViewerPageAsync(issue: Issue, pageId: String) {
        this.eventType = ConstUtil.ParamKeys.ASYNC.id
        // The page id passed in is combined with the issue by buildPageId before it becomes the
        // article id.
        val params = buildArticleParams(ConstUtil.ParamKeys.VIEWER.id, DisplayTextUtil.formatIssueTitle(issue), issue.title.id, issue.id, DisplayTextUtil.buildPageId(issue, pageId))
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackViewerCompleteClick(itemName: String, titleId: String) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        // Takes its item name and title id directly from the caller instead of from an Issue.
        val params = buildTitleParams(ConstUtil.ParamKeys.VIEWER.id, itemName, titleId, ConstUtil.ParamKeys.COMPLETE2.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackItemDetailClick(issue: Issue) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = buildTitleIssueParams(ConstUtil.ParamKeys.ITEM_DETAIL.id, DisplayTextUtil.formatIssueTitle(issue), issue.title.id, issue.id, ConstUtil.ParamKeys.COMPLETE3.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackItemDetailIssueClick(issue: Issue) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        // The issue id goes into the CP object alone, with no title id, and the conversion key is
        // COMPLETE2.
        val params = buildIssueParams(ConstUtil.ParamKeys.ITEM_DETAIL.id, DisplayTextUtil.formatIssueTitle(issue), issue.id, ConstUtil.ParamKeys.COMPLETE2.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackAppInfoView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(ConstUtil.ParamKeys.APP_INFO.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackEntryView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(ConstUtil.ParamKeys.ENTRY.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackGenreSettingView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(ConstUtil.ParamKeys.GENRE_SETTING.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackMiSearchView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = hashMapOf<String, Any?>()
        // Builds the map inline instead of using buildPgnParams, so it calls dispatchEvent itself
        // once.
        params[ConstUtil.ParamKeys.PGN.id] = ConstUtil.ParamKeys.MI_SEARCH.id
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    // Sends the event of the current eventType to the analytics tracker
    private fun dispatchEvent(params: HashMap<String, Any?>) {
        // The unchecked cast does not copy or filter the map, so any null values placed by the
        // builders reach the Event as they are.
        @Suppress("UNCHECKED_CAST")
        val tracker = Event(eventType, params as Map<String, Any>)
        // Each call creates a new Event and sends it at once. Nothing is batched or retried here.
        tracker.send()
    }

    fun trackSearchHomeView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(ConstUtil.ParamKeys.SEARCH_HOME.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    // In search mode only the filtered count is reported, otherwise both counts are summed
    private fun computeTotalResults(): Int {
        // For example, base 10 and extra 3 report 13 outside search mode. In search mode only
        // filteredResultCount is reported, whatever the other two hold.
        return if (isSearchMode) filteredResultCount
        else baseResultCount + extraResultCount
    }

    fun trackHistoryView() {
        eventType = ConstUtil.ParamKeys.PV.id
        // The page name is the HISTORY id with an lp_ prefix added in place.
        val params = buildPgnParams("lp_${ConstUtil.ParamKeys.HISTORY.id}")
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackSearchResultPageView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = hashMapOf<String, Any?>()
        params[ConstUtil.ParamKeys.PGN.id] = ConstUtil.ParamKeys.MI_RESULT.id
        params[ConstUtil.ParamKeys.SQ.id] = searchQuery
        // The CP object holds a single total-results entry, taken from totalSearchResults.
        params[ConstUtil.ParamKeys.CP.id] = JSONObject().put(ConstUtil.ParamKeys.TOTAL_RESULTS.id, totalSearchResults)
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackSearchKeywordClick(keyword: String) {
        val params = hashMapOf<String, Any?>()
        this.eventType = ConstUtil.ParamKeys.CLICK.id
        params[ConstUtil.ParamKeys.COMP_ID.id] = keyword
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    /**
     * The component id value is the whole list object, not a joined string. How it serialises
     * depends on the tracker.
     */
    fun trackSearchArticleClick(totalRecord: List<String>) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = hashMapOf<String, Any?>()
        params[ConstUtil.ParamKeys.PGN.id] = ConstUtil.ParamKeys.SEARCH_ARTICLE.id
        params[ConstUtil.ParamKeys.COMP_ID.id] = totalRecord
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackKeywordClick(keywordType: String, keyword: String, isMore: Boolean) {
        val params = hashMapOf<String, Any?>()
        this.eventType = ConstUtil.ParamKeys.CLICK.id
        if (isMore) {
            // For example, type "genre" with isMore gives genre_MORE. Otherwise a colon joins the
            // type and keyword, as in genre:travel.
            params[ConstUtil.ParamKeys.COMP_ID.id] = "${keywordType}_${ConstUtil.ParamKeys.MORE.id}"
        } else {
            params[ConstUtil.ParamKeys.COMP_ID.id] = "${keywordType}:$keyword"
        }
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackSearchResultView(tabName: String, keyword: String) {
        val params = hashMapOf<String, Any?>()
        this.eventType = ConstUtil.ParamKeys.PV.id
        // Only an exact match with the ARTICLE id selects the article search page. Every other tab
        // name falls back to the general search page.
        params[ConstUtil.ParamKeys.PGN.id] = if (tabName == ConstUtil.ParamKeys.ARTICLE.id) ConstUtil.ParamKeys.SEARCH_ARTICLE.id
        else ConstUtil.ParamKeys.SEARCH.id
        params[ConstUtil.ParamKeys.SQ.id] = keyword
        // The total comes from computeTotalResults, so the search mode flag and counters must be
        // current before this call.
        params[ConstUtil.ParamKeys.CP.id] = JSONObject().put(ConstUtil.ParamKeys.TOTAL_RESULTS.id, computeTotalResults())
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackPlanningSlotView(position: Int) {
        eventType = ConstUtil.ParamKeys.PV.id
        // No separator is placed before the position, so position 2 gives planning_slot2. The
        // click method below uses planning_slot_ with an underscore.
        val params = buildPgnParams("planning_slot$position")
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackPlanningSlotIdClick(issueId: String, slotPosition: Int, planingSlotPosition: Int) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        // The argument order differs from the parameter names: planingSlotPosition is passed
        // before slotPosition.
        val slotUniqueId = DisplayTextUtil.buildSlotId(issueId, planingSlotPosition, slotPosition)
        val params = hashMapOf<String, Any?>()
        params[ConstUtil.ParamKeys.COMP_ID.id] = slotUniqueId
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackIssueSlotClick(issue: Issue, slotPosition: Int, planingSlotPosition: Int) {
        this.eventType = ConstUtil.ParamKeys.CLICK.id
        // Same id layout as trackPlanningSlotIdClick, with the issue's own id as the slot id.
        val slotId = issue.id
        val slotUniqueId = DisplayTextUtil.buildSlotId(slotId, planingSlotPosition, slotPosition)
        val params = hashMapOf<String, Any?>()
        params[ConstUtil.ParamKeys.COMP_ID.id] = slotUniqueId
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackPlanningSlotIssueClick(issue: Issue, pos: Int) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = buildTitleIssueParams("planning_slot_$pos", DisplayTextUtil.formatIssueTitle(issue), issue.title.id, issue.id, ConstUtil.ParamKeys.COMPLETE3.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackSettingView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(ConstUtil.ParamKeys.SETTING.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackInquiryView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(ConstUtil.ParamKeys.INQUIRY.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackRecommendOrFavoriteView(contentType: String?) {
        eventType = ConstUtil.ParamKeys.PV.id
        // Only the content type codes "003" and "004" are mapped. Any other value, including null,
        // leaves pgn null, and nothing is sent or logged.
        val pgn = when (contentType) {
            "003" -> ConstUtil.ParamKeys.RECOMMEND.id
            "004" -> ConstUtil.ParamKeys.FAVORITE.id
            else -> null
        }
        pgn?.let {
            // The chosen name gets an lp_ prefix, as in trackHistoryView.
            val params = buildPgnParams("lp_$it")
            val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
            AppLogger.log(ratlog)
        }
    }

    fun trackBottomMenuClick(tabPosition: Int) {
        val params = hashMapOf<String, Any?>()
        this.eventType = ConstUtil.ParamKeys.CLICK.id
        // Positions outside 0 to 4 give an empty screen name, so the component id ends in the
        // bottom-menu id followed by a bare underscore.
        val screenName = when (tabPosition) {
            0 -> ConstUtil.ParamKeys.HOME.id
            1 -> ConstUtil.ParamKeys.ARTICLE.id
            2 -> ConstUtil.ParamKeys.MAGAZINE.id
            3 -> ConstUtil.ParamKeys.MYPAGE.id
            4 -> ConstUtil.ParamKeys.SEARCH.id
            else -> ""
        }
        params[ConstUtil.ParamKeys.COMP_ID.id] = "${ConstUtil.ParamKeys.BOTTOMENU.id}_$screenName"
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackHomeContentClick(position: Int = 0, issueId: String? = null, contentType: String?, isMore: Boolean = false) {
        // Unknown or null content types return here, before eventType is set, so nothing is sent.
        val prefix = when (contentType) {
            ConstUtil.ContentType.RECOMMENDATION.type -> "recommend"
            ConstUtil.ContentType.LATEST_ISSUE.type -> "new_release"
            ConstUtil.ContentType.RECENT_READ.type -> "history"
            ConstUtil.ContentType.NEW_FAVORITES.type -> "favorite"
            else -> null
        } ?: return

        val params = hashMapOf<String, Any?>()
        this.eventType = ConstUtil.ParamKeys.CLICK.id
        val loginManager = LoginManager.getInstance()
        val pgn = if (loginManager.isPreviewUser()) ConstUtil.ParamKeys.HOME_TRIAL.id else ConstUtil.ParamKeys.HOME.id
        params[ConstUtil.ParamKeys.PGN.id] = pgn
        if (isMore) {
            params[ConstUtil.ParamKeys.COMP_ID.id] = "${prefix}_${ConstUtil.ParamKeys.MORE.id}"
        } else {
            // Positions are shown one-based. A null issueId appears as the text null, for example
            // recommend_1_null.
            params[ConstUtil.ParamKeys.COMP_ID.id] = "${prefix}_${position + 1}_$issueId"
        }
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackSubTabView(tabName: String) {
        eventType = ConstUtil.ParamKeys.PV.id
        val params = buildPgnParams(DisplayTextUtil.buildArticleQuery(tabName))
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackIssueReadClick(issue: Issue, isRead: Boolean) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val eventTitle = DisplayTextUtil.formatIssueTitle(issue)
        // The page name is passed as an empty string. isRead selects COMPLETE6, and otherwise
        // COMPLETE7 is the conversion key.
        val params = buildTitleParams("", eventTitle, issue.title.id, if (isRead) ConstUtil.ParamKeys.COMPLETE6.id else ConstUtil.ParamKeys.COMPLETE7.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackHomeClick(issue: Issue) {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val params = buildTitleIssueParams(ConstUtil.ParamKeys.HOME.id, DisplayTextUtil.formatIssueTitle(issue), issue.title.id, issue.id, ConstUtil.ParamKeys.COMPLETE3.id)
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackUserTypeClick() {
        eventType = ConstUtil.ParamKeys.CLICK.id
        val loginManager = LoginManager.getInstance()
        val userType = loginManager.getPlanType()
        val params = hashMapOf<String, Any?>()
        // Builds the same user-status map as trackUserStatusClick, and the event type is the same
        // too.
        addUserStatusParams(params, userType)
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackUserTypeView() {
        eventType = ConstUtil.ParamKeys.PV.id
        val loginManager = LoginManager.getInstance()
        val userType = loginManager.getPlanType()
        val params = hashMapOf<String, Any?>()
        addUserStatusParams(params, userType)
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    fun trackMagazineListFilterView() {
        this.eventType = ConstUtil.ParamKeys.PV.id
        // Builds the same name as trackMagazineListSortView but does not store it in
        // magazineListModifiedName.
        val params = buildPgnParams(DisplayTextUtil.buildTitleParam(magazineListTabName, magazineListShortingButtonName))
        val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
        AppLogger.log(ratlog)
    }

    fun trackMagazineListViewIfNotEmpty() {
        eventType = ConstUtil.ParamKeys.PV.id
        // The check only skips an empty tab name. If the tab name was never assigned, reading it
        // still throws.
        if (magazineListTabName.isNotEmpty()) {
            val params = buildPgnParams(DisplayTextUtil.buildTitleQuery(magazineListTabName, magazineListShortingButtonName))
            val ratlog = DisplayTextUtil.buildRatTrackerLog(params)
            AppLogger.log(ratlog)
        }
    }

    fun trackRankingClick(tabPosition: Int, itemPosition: Int, issueId: String) {
        // Tabs without a ranking category give null and return early, before eventType is set, so
        // nothing is sent.
        val rankType = DisplayTextUtil.categoryListForTab(tabPosition) ?: return
        val pgn = if (LoginManager.getInstance().isPreviewUser()) ConstUtil.ParamKeys.HOME_TRIAL.id
        else ConstUtil.ParamKeys.HOME.id
        this.eventType = ConstUtil.ParamKeys.CLICK.id
        val params = hashMapOf<String, Any?>()
        params[ConstUtil.ParamKeys.PGN.id] = pgn
        // Positions are shown one-based. For example, item 0 and issue "C" give
        // ranking_<type>_1_C.
        params[ConstUtil.ParamKeys.COMP_ID.id] = "ranking_${rankType.lowercase_name}_${itemPosition + 1}_$issueId"
        dispatchEvent(params)
        AppLogger.log(DisplayTextUtil.buildRatTrackerLog(params))
    }

    /**
     * Creates a map holding only the page name and sends it at once. Callers must therefore set
     * eventType before calling it, and must not send the returned map again.
     */
    private fun buildPgnParams(pgnValue: String?): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        params[ConstUtil.ParamKeys.PGN.id] = pgnValue
        dispatchEvent(params)
        return params
    }

    /**
     * Page name, item name, a CP object with the issue id and a CV object marking completeId with
     * 1. The event is sent before the map is returned.
     */
    private fun buildIssueParams(pgnValue: String?, itemName: String, issueId: String, completeId: String): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        addPgnItemParams(params, pgnValue, itemName)
        addIssueParams(params, issueId)
        // The conversion object always holds exactly one key, completeId, with the value 1.
        val cvObject = JSONObject().put(completeId, 1)
        params[ConstUtil.ParamKeys.CV.id] = cvObject
        dispatchEvent(params)
        return params
    }

    /**
     * Same as buildIssueParams, except that the CP object carries both the title id and the issue
     * id.
     */
    private fun buildTitleIssueParams(pgnValue: String?, itemName: String, titleId: String, issueId: String, completeId: String): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        addPgnItemParams(params, pgnValue, itemName)
        addTitleIssueParams(params, titleId, issueId)
        val cvObject = JSONObject().put(completeId, 1)
        params[ConstUtil.ParamKeys.CV.id] = cvObject
        dispatchEvent(params)
        return params
    }

    /**
     * Same pattern with only the title id in the CP object. Several callers pass an empty or
     * stored page name here.
     */
    private fun buildTitleParams(pgnValue: String?, itemName: String, titleId: String, completeId: String): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        addPgnItemParams(params, pgnValue, itemName)
        addTitleParams(params, titleId)
        val cvObject = JSONObject().put(completeId, 1)
        params[ConstUtil.ParamKeys.CV.id] = cvObject
        dispatchEvent(params)
        return params
    }

    /**
     * Uses publisher fields in place of a CV object. It is the only title-and-issue builder here
     * that adds no conversion entry.
     */
    private fun buildPublisherTitleParams(pgnValue: String?, itemName: String, publisher: String, prdctcd: String, titleId: String, issueId: String): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        addPublisherParams(params, pgnValue, itemName, publisher, prdctcd)
        addTitleIssueParams(params, titleId, issueId)
        dispatchEvent(params)
        return params
    }

    /**
     * Same as buildPublisherTitleParams plus a CV object marking completeId with 1.
     */
    private fun buildPublisherTitleCvParams(pgnValue: String?, itemName: String, publisher: String, prdctcd: String, titleId: String, issueId: String, completeId: String): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        addPublisherParams(params, pgnValue, itemName, publisher, prdctcd)
        addTitleIssueParams(params, titleId, issueId)
        val cvObject = JSONObject().put(completeId, 1)
        params[ConstUtil.ParamKeys.CV.id] = cvObject
        dispatchEvent(params)
        return params
    }

    @Throws(JSONException::class)
    private fun buildArticleParams(pgnValue: String?, itemName: String, titleId: String, issueId: String, articleId: String?): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()
        addPgnItemParams(params, pgnValue, itemName)
        addArticleParams(params, titleId, issueId, articleId)
        dispatchEvent(params)
        return params
    }


    @Throws(JSONException::class)
    private fun addIssueParams(params: HashMap<String, Any?>, issueId: String?) {
        val parameters = JSONObject().put(ConstUtil.ParamKeys.ISSUE_ID.id, issueId)
        params[ConstUtil.ParamKeys.CP.id] = parameters
    }

    private fun addTitleIssueParams(params: HashMap<String, Any?>, titleId: String?, issueId: String?) {
        // With org.json, putting a null value removes that key, so a null title or issue id is
        // left out of the object instead of being stored as null.
        val parameters = JSONObject().put(ConstUtil.ParamKeys.TITLE_ID.id, titleId).put(ConstUtil.ParamKeys.ISSUE_ID.id, issueId)
        params[ConstUtil.ParamKeys.CP.id] = parameters
    }

    @Throws(JSONException::class)
    private fun addArticleParams(params: HashMap<String, Any?>, titleId: String?, issueId: String?, articleId: String?) {
        val parameters = JSONObject().put(ConstUtil.ParamKeys.TITLE_ID.id, titleId).put(ConstUtil.ParamKeys.ISSUE_ID.id, issueId).put(ConstUtil.ParamKeys.ARTICLE_ID.id, articleId)
        params[ConstUtil.ParamKeys.CP.id] = parameters
    }

    /**
     * The plan type is stored under the user-status key as the only entry in CP.
     */
    private fun addUserStatusParams(params: HashMap<String, Any?>, plantype: String) {
        val parameter= JSONObject().put(ConstUtil.ParamKeys.USER_STATUS.id, plantype)
        params[ConstUtil.ParamKeys.CP.id] = parameter
    }

    @Throws(JSONException::class)
    private fun addTitleParams(params: HashMap<String, Any?>, titleId: String?) {
        val parameters = JSONObject().put(ConstUtil.ParamKeys.TITLE_ID.id, titleId)
        params[ConstUtil.ParamKeys.CP.id] = parameters
    }

    /**
     * Sets the page name and item name that most detail builders share. A null page name is kept
     * in the map as null.
     */
    private fun addPgnItemParams(params: HashMap<String, Any?>, pgnValue: String?, itemName: String) {
        params[ConstUtil.ParamKeys.PGN.id] = pgnValue
        params[ConstUtil.ParamKeys.ITEM_NAME.id] = itemName
    }

    private fun addPublisherParams(params: HashMap<String, Any?>, pgnValue: String?, itemName: String, publisher: String, prdctcd: String) {
        params[ConstUtil.ParamKeys.PGN.id] = pgnValue
        params[ConstUtil.ParamKeys.ITEM_NAME.id] = itemName
        // Publisher and product code are each wrapped in a one-element array, not sent as plain
        // strings.
        params[ConstUtil.ParamKeys.PUBLISHER.id] = arrayOf(publisher)
        params[ConstUtil.ParamKeys.PRDCTCD.id] = arrayOf(prdctcd)
    }
}
