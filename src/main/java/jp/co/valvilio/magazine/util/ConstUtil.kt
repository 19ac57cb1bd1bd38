/*
 * Collects app-wide constants and small factories: a dp-to-pixel helper, a tab-position table,
 * builders that fetch activity-scoped view models and key them by integer item type, fixed
 * home-content and slider responses, a table turning content-type strings into item types, and
 * enums for plan, status, log keys, categories and view holder classes. The home pieces line up by
 * key: each type string in createHomeContentResponse is a key of getContentTypeIdMap, and most of
 * that map's integers are keys of buildViewModelMap. Changing one of these tables without the
 * others can make a lookup return null.
 */
package jp.co.valvilio.magazine.util

import android.util.TypedValue
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.realm.RealmList
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.mvvm.model.Slider
import jp.co.valvilio.magazine.mvvm.model.SliderResponse
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.model.response.HomeContentResponse
import jp.co.valvilio.magazine.mvvm.viewmodel.BaseViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.CategoryIdViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.CmsDataViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.HomeContentViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.LatestIssuesViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.MsInfoViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.MsTargetMagazineViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.NewFavoriteViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.PlaningSlotViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.PopularRankingParentViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.RecommendedIssuesViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.SliderViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.TrendingArticleViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShMySearchViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSearchHomeViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShTrendWordViewModel
import app.marker.RuntimeMethodMarker
import app.api2.BookmarkViewHolder
import app.api2.DownloadedZaveViewHolder
import app.api2.FavoriteTitleViewHolder
import app.api2.ReadingHistoryViewHolder

object ConstUtil {
    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is multiplied by the display density of the
     * view's context. toInt truncates rather than rounds: 1.3dp at density 1.5 gives 1.95, which
     * becomes 1, and 10.5dp at density 2.0 gives 21.
     */
    fun dpToPx(dp: Float, view: View): Int {
        return TypedValue.applyDimension(
            1,
            dp,
            view.context.resources.displayMetrics
        ).toInt()
    }

    // Mapping between Page and its tab position
    val pageTabMap: HashMap<Page, Int>
        get() {
            // The getter builds a new HashMap on every read, so a caller may change its copy
            // without affecting other callers, but each read allocates. Home and my-page tabs have
            // separate index ranges, which is why 0 and 2 each appear twice. All seven Page
            // constants have an entry, so a lookup with any Page is non-null.
            val mapping = HashMap<Page, Int>()
            mapping[Page.HOME_RECOMMENDATION_TAB] = 0
            mapping[Page.HOME_FAVORITE_TAB] = 2
            mapping[Page.MYPAGE_FAVORITE_TAB] = 0
            mapping[Page.MYPAGE_DOWNLOAD_TAB] = 1
            mapping[Page.MYPAGE_READING_HISTORY_TAB] = 2
            mapping[Page.MYPAGE_BOOKMARK_TAB] = 3
            mapping[Page.MYPAGE_MY_SEARCH_TAB] = 4
            return mapping
        }

    @JvmStatic
    fun buildViewModelMap(viewModelStoreOwner: FragmentActivity): Map<Int, ViewModel> {
        val homeContentViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                HomeContentViewModel::class.java
            )
        val sliderViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                SliderViewModel::class.java
            )
        val latestIssuesViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                LatestIssuesViewModel::class.java
            )
        val planingSlotViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                PlaningSlotViewModel::class.java
            )
        val newFavoriteViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                NewFavoriteViewModel::class.java
            )
        val recommendedIssuesViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                RecommendedIssuesViewModel::class.java
            )
        val trendingArticleViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                TrendingArticleViewModel::class.java
            )
        val msOriginalInfoViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                MsInfoViewModel::class.java
            )
        val msTargetMagazineViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                MsTargetMagazineViewModel::class.java
            )
        val categoryIdViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                CategoryIdViewModel::class.java
            )
        val popularRankingParentViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                PopularRankingParentViewModel::class.java
            )
        val cmsDataViewModel =
            ViewModelProvider(viewModelStoreOwner).get(
                CmsDataViewModel::class.java
            )
        // Keys are item types. 1, 2, 6, 8, 9, 10, 11 and 16 come from getContentTypeIdMap, and so
        // do 3, 4, 5, 12, 13 and 14, which all resolve to the one PlaningSlotViewModel instance,
        // whose state is shared across those slots. The keys -3, -1 and 100 are not produced by
        // getContentTypeIdMap. The value 7, which that map gives to RECENT_READ, has no entry
        // here, so looking it up returns null.
        return mapOf(
            -3 to cmsDataViewModel,
            -1 to homeContentViewModel,
            1 to sliderViewModel,
            2 to latestIssuesViewModel,
            3 to planingSlotViewModel,
            4 to planingSlotViewModel,
            5 to planingSlotViewModel,
            12 to planingSlotViewModel,
            13 to planingSlotViewModel,
            14 to planingSlotViewModel,
            6 to newFavoriteViewModel,
            8 to recommendedIssuesViewModel,
            10 to trendingArticleViewModel,
            11 to categoryIdViewModel,
            100 to msOriginalInfoViewModel,
            16 to msTargetMagazineViewModel,
            9 to popularRankingParentViewModel
        )
    }

    /**
     * The element type BaseViewModel<*> means each of the three classes must extend BaseViewModel,
     * or this will not compile. The list order is search home, my search, then trend word, and any
     * caller that reads by index depends on that order.
     */
    @JvmStatic
    fun buildSearchViewModels(viewModelStoreOwner: FragmentActivity): List<ViewModel> {
        return listOf<BaseViewModel<*>>(
            ViewModelProvider(viewModelStoreOwner).get(
                ShSearchHomeViewModel::class.java
            ),
            ViewModelProvider(viewModelStoreOwner).get(
                ShMySearchViewModel::class.java
            ),
            ViewModelProvider(viewModelStoreOwner).get(
                ShTrendWordViewModel::class.java
            )
        )
    }

    /**
     * Builds the home layout locally, with no network call. Each HomeContent gets an id, a display
     * label, a content-type string and an integer. That integer runs 1 to 7 and then 9 to 28 in
     * list order. The category ids, such as "312" for CATEGORY_2, match the ids in CategoryList,
     * not those in CategoryListSTG.
     */
    fun createHomeContentResponse(): HomeContentResponse {
        val resp = HomeContentResponse()
        // The RealmList is created directly rather than taken from a Realm, so it is a plain
        // in-memory list until it is stored.
        val list =
            RealmList<HomeContent>()
        list.add(
            HomeContent(
                "001",
                "スライダー",
                "SLIDER", 1
            )
        )
        // LATEST_ISSUE and NEW_FAVORITES both use the id "-1", so an id alone does not tell
        // entries apart; the content-type string does.
        list.add(
            HomeContent(
                "-1",
                "新刊",
                "LATEST_ISSUE", 2
            )
        )
        list.add(
            HomeContent(
                "-1",
                "新着お気に入り",
                "NEW_FAVORITES", 3
            )
        )
        list.add(
            HomeContent(
                "002",
                "続きを読む",
                "RECENT_READ", 4
            )
        )
        list.add(
            HomeContent(
                "003",
                "あなたへのおすすめ",
                "RECOMMENDATION", 5
            )
        )
        list.add(
            HomeContent(
                "004",
                "人気ランキング",
                "POPULAR_RANKING", 6
            )
        )
        list.add(
            HomeContent(
                "005",
                "トレンド記事",
                "TREND_ARTICLE", 7
            )
        )
        // Category content types start at CATEGORY_2 and end at CATEGORY_21. CATEGORY_1 is
        // generated by getContentTypeIdMap but never appears in this list.
        list.add(
            HomeContent(
                "312",
                "女性ファッション",
                "CATEGORY_2", 9
            )
        )
        list.add(
            HomeContent(
                "313",
                "女性ライフスタイル",
                "CATEGORY_3", 10
            )
        )
        list.add(
            HomeContent(
                "316",
                "生活・暮らし",
                "CATEGORY_4", 11
            )
        )
        list.add(
            HomeContent(
                "332",
                "料理",
                "CATEGORY_5", 12
            )
        )
        list.add(
            HomeContent(
                "333",
                "健康",
                "CATEGORY_6", 13
            )
        )
        list.add(
            HomeContent(
                "328",
                "ヘア・ビューティー",
                "CATEGORY_7", 14
            )
        )
        list.add(
            HomeContent(
                "317",
                "ニュース・週刊誌",
                "CATEGORY_8", 15
            )
        )
        list.add(
            HomeContent(
                "318",
                "ビジネス・経済・国際",
                "CATEGORY_9", 16
            )
        )
        list.add(
            HomeContent(
                "319",
                "IT・ガジェット",
                "CATEGORY_10", 17
            )
        )
        list.add(
            HomeContent(
                "321",
                "男性ファッション",
                "CATEGORY_11", 18
            )
        )
        list.add(
            HomeContent(
                "322",
                "男性ライフスタイル",
                "CATEGORY_12", 19
            )
        )
        list.add(
            HomeContent(
                "315",
                "趣味",
                "CATEGORY_13", 20
            )
        )
        list.add(
            HomeContent(
                "330",
                "芸能・エンタメ",
                "CATEGORY_14", 21
            )
        )
        list.add(
            HomeContent(
                "320",
                "スポーツ・アウトドア",
                "CATEGORY_15", 22
            )
        )
        list.add(
            HomeContent(
                "329",
                "車・バイク",
                "CATEGORY_16", 23
            )
        )
        list.add(
            HomeContent(
                "314",
                "グルメ・トラベル",
                "CATEGORY_17", 24
            )
        )
        list.add(
            HomeContent(
                "334",
                "キッズ・ファミリー",
                "CATEGORY_18", 25
            )
        )
        list.add(
            HomeContent(
                "324",
                "国内旅行ガイド(ムック)",
                "CATEGORY_19", 26
            )
        )
        list.add(
            HomeContent(
                "327",
                "海外旅行ガイド(ムック)",
                "CATEGORY_20", 27
            )
        )
        list.add(
            HomeContent(
                "331",
                "Foreign Magazines",
                "CATEGORY_21", 28
            )
        )
        resp.homeContentList = list
        return resp
    }

    /**
     * Maps each content-type string to an integer item type, which buildViewModelMap then uses as
     * a key. An unknown string, for example "CATEGORY_22", gives null from the returned map.
     */
    fun getContentTypeIdMap(): Map<String, Int> {
        val contentTypeIdMap = mapOf(
            "SLIDER" to 1,
            "LATEST_ISSUE" to 2,
            "NEW_FAVORITES" to 6,
            "RECENT_READ" to 7,
            "RECOMMENDATION" to 8,
            "UNDER_LATEST_1" to 3,
            "UNDER_LATEST_2" to 4,
            "UNDER_LATEST_3" to 5,
            "TREND_ARTICLE" to 10,
            "UNDER_CATEGORY_1" to 12,
            "UNDER_CATEGORY_2" to 13,
            "UNDER_CATEGORY_3" to 14,
            "TARGET_MAGAZINE" to 16,
            "POPULAR_RANKING" to 9
        )

        // The range 1..categoryPos is inclusive, so it yields CATEGORY_1 through CATEGORY_21,
        // which is 21 entries. Adding a category beyond 21 requires raising this value.
        val categoryPos = 21
        // Every CATEGORY_n content type shares the category item type
        val categoryTypeIdMap = (1..categoryPos).associate { i -> "CATEGORY_$i" to 11 }
        // With map plus map, the right-hand side wins when a key appears in both. No key collides
        // here, because contentTypeIdMap has no CATEGORY_ keys. The result is a new read-only map.
        return contentTypeIdMap + categoryTypeIdMap
    }

    // Placeholder slider response with three empty slides
    fun createSliderResponse(): SliderResponse {
        val list = RealmList<Slider>()
        // 1 until 4 excludes 4, so the slide ids are 1, 2 and 3, starting at 1 rather than 0.
        for (i in 1 until 4) {
            list.add(Slider(i, "", "", "", ""))
        }
        return SliderResponse(sliderList = list)
    }

    // For checking plan type
    enum class PlanType(private val code: String) {
        /**
         * The codes are strings, so the integer 0 or the string "00" will not match B2C_PLAN.
         */
        B2C_PLAN("0"), MS_PLAN("1");

        companion object {
            /**
             * Returns the first constant whose code equals the argument. Any other code, such as
             * "2", gives null, which callers must handle.
             */
            fun findByCode(code: String): PlanType? {
                return values().firstOrNull { s -> s.code == code }
            }
        }
    }

    // For checking status code
    enum class Status(private val code: Int) {
        /**
         * Codes 1 to 6 run in sequence, and INVALID_MISMATCHED_RAE stands apart at 101.
         */
        BAD_ARGUMENTS(1),
        INTERNAL_ERROR(2),
        MAINTENANCE(3),
        CORRUPTED_ID(4),
        USER_NOT_EXISTS(5),
        NOT_MEMBERSHIP_USER(6),
        INVALID_MISMATCHED_RAE(101);

        companion object {
            /**
             * Returns null for an unlisted code such as 7 or 404. HTTP status values belong in
             * HttpCodes instead.
             */
            fun findByCode(code: Int): Status? {
                return values().firstOrNull { s -> s.code == code }
            }
        }
    }

    /**
     * Each type string equals its constant name. UNDER_LATEST, UNDER_CATEGORY and CATEGORY carry
     * no suffix, unlike keys such as "UNDER_LATEST_1" or "CATEGORY_2" in getContentTypeIdMap, so
     * they equal those keys only as prefixes. CATEGORY_1 is the only suffixed entry.
     */
    enum class ContentType(val type: String) {
        UNDER_LATEST("UNDER_LATEST"),
        UNDER_CATEGORY("UNDER_CATEGORY"),
        CATEGORY("CATEGORY"),
        CATEGORY_1("CATEGORY_1"),
        LATEST_ISSUE("LATEST_ISSUE"),
        TARGET_MAGAZINE("TARGET_MAGAZINE"),
        SLIDER("SLIDER"),
        TREND_ARTICLE("TREND_ARTICLE"),
        RECENT_READ("RECENT_READ"),
        RECOMMENDATION("RECOMMENDATION"),
        POPULAR_RANKING("POPULAR_RANKING"),
        NEW_FAVORITES("NEW_FAVORITES");
    }

    // for checking LOG CATEGORY
    enum class ParamKeys(var id: String) {
        SEARCH_ARTICLE("search:article"),
        SEARCH("search"),
        TITLE("title"),
        CATEGORY("category"),
        ARTICLE("article"),
        MI_SEARCH("mysearch"),
        MI_RESULT("mysearch:result"),
        GENRE_SETTING("genre_setting"),
        SETTING("setting"),
        INQUIRY("inquiry"),
        APP_INFO("app_info"),
        ENTRY("entry"),
        SQ("sq"),
        CLICK("click"),
        PGN("pgn"),
        TREND("trend"),
        CP("cp"),
        CV("cv"),
        TOTAL_RESULTS("totalresults"),
        PV("pv"),
        ASYNC("async"),
        ITEM_NAME("item_name"),
        ITEM_DETAIL("item_detail"),
        VIEWER("viewer"),
        PUBLISHER("publisher"),
        PRDCTCD("prdctcd"),
        COMP_ID("compid"),
        HOME("home"),
        MAGAZINE("mgz"),
        MYPAGE("mypage"),
        HOME_TRIAL("home_trial"),
        HOME_RECOMMEND("home:recommend"),
        HOME_FAVORITE("home:favorite"),
        TITLE_ID("title_id"),
        ISSUE_ID("issue_id"),
        ARTICLE_ID("article_id"),
        COMPLETE1("complete1"),
        COMPLETE2("complete2"),
        COMPLETE3("complete3"),
        COMPLETE4("complete4"),
        COMPLETE5("complete5"),
        COMPLETE6("complete6"),
        COMPLETE7("complete7"),
        MORE("more"),
        BOTTOMENU("bottomenu"),
        RECOMMEND("recommend"),
        FAVORITE("favorite"),
        HISTORY("history"),
        USER_STATUS("user_status"),
        EASY_ID("easy_id"),
        SEARCH_HOME("search_home"),
        FAVORITE_BOTTOM("favorite_bottom");
    }


    /**
     * Uses the same id-string pattern as ParamKeys, but holds a separate set of keys.
     */
    enum class LiteParamKeys(var id: String) {
        LITE_HOME("lite_home"),
        LITE_TARGET("lite_target"),
        LITE_HELP("lite_help");
    }

    /**
     * Carries no data; values are told apart only by identity or ordinal.
     */
    enum class Flag {
        FLAG_CACHE,
        FLAG_WEBSERVICE,
        FLAG_ERROR_CACHE
    }

    /**
     * Has the same constant names and titles as CategoryList but different ids. The same id can
     * name different categories in the two enums: "316" is W_FASHION here but HOUSEWORK in
     * CategoryList. An id must therefore be resolved against the enum it came from.
     */
    enum class CategoryListSTG(var id: String, var title: String, var lowercase_name: String) {
        /**
         * NEW_RELEASE and POPULAR use their id as their title. lowercase_name is not unique,
         * because LATEST and ALL both use "all".
         */
        NEW_RELEASE("-1", "-1", "new_release"),
        POPULAR("-111", "-111", "popular_title"),
        /**
         * This title is read from resources when the enum class is first initialised. It stays
         * fixed after that unless title is reassigned, so string resources must be available at
         * first access.
         */
        LATEST("-222", DisplayTextUtil.getStringById(R.string.all_categories_of_home), "all"),
        ALL("-333", "すべて", "all"),
        W_FASHION("316", "女性ファッション", "w_fashion"),
        W_LIFESTYLE("317", "女性ライフスタイル", "w_lifestyle"),
        HAIR_BEAUTY("340", "ヘア・ビューティー", "hair_beauty"),
        M_FASHION("325", "男性ファッション", "m_fashion"),
        M_LIFESTYLE("326", "男性ライフスタイル", "m_lifestyle"),
        IT_GADGETS("323", "IT・ガジェット", "it_gadgets"),
        BUSINESS_ECONOMY("322", "ビジネス・経済・国際", "business_economy"),
        NEWS_GOSSIP("321", "ニュース・週刊誌", "news_gossip"),
        ENTERTAINMENT("342", "芸能・エンタメ", "entertainment"),
        HOBBY_ENTERTAINMENT("319", "趣味", "hobby_entertainment"),
        SPORTS_OUTDOOR("324", "スポーツ・アウトドア", "sports_outdoor"),
        CARS("341", "車・バイク", "cars"),
        HOUSEWORK("320", "生活・暮らし", "housework"),
        COOKING("757", "料理", "cooking"),
        HEALTH("756", "健康", "health"),
        KIDS_FAMILY("758", "キッズ・ファミリー", "kids_family"),
        GOURMET_TRAVEL("318", "グルメ・トラベル", "gourmet_travel"),
        TRAVEL_MUCK("337", "国内旅行ガイド(ムック)", "travel_muck"),
        TRAVEL_MUCK_ABROAD(
            "338",
            "海外旅行ガイド(ムック)",
            "travel_muck_abroad"
        ),
        FOREIGN_MAGAZINE("343", "Foreign Magazines", "foreign_magazine");
    }

    /**
     * These ids are the ones used in createHomeContentResponse, for example W_FASHION "312" and
     * FOREIGN_MAGAZINE "331".
     */
    enum class CategoryList(var id: String, var title: String, var lowercase_name: String) {
        NEW_RELEASE("-1", "-1", "new_release"),
        POPULAR("-111", "-111", "popular_title"),
        /**
         * As in CategoryListSTG, the title comes from a resource lookup made once when this enum
         * class is first initialised.
         */
        LATEST("-222", DisplayTextUtil.getStringById(R.string.all_categories_of_home), "all"),
        ALL("-333", "すべて", "all"),
        W_FASHION("312", "女性ファッション", "w_fashion"),
        W_LIFESTYLE("313", "女性ライフスタイル", "w_lifestyle"),
        HAIR_BEAUTY("328", "ヘア・ビューティー", "hair_beauty"),
        M_FASHION("321", "男性ファッション", "m_fashion"),
        M_LIFESTYLE("322", "男性ライフスタイル", "m_lifestyle"),
        IT_GADGETS("319", "IT・ガジェット", "it_gadgets"),
        BUSINESS_ECONOMY("318", "ビジネス・経済・国際", "business_economy"),
        NEWS_GOSSIP("317", "ニュース・週刊誌", "news_gossip"),
        ENTERTAINMENT("330", "芸能・エンタメ", "entertainment"),
        HOBBY_ENTERTAINMENT("315", "趣味", "hobby_entertainment"),
        SPORTS_OUTDOOR("320", "スポーツ・アウトドア", "sports_outdoor"),
        CARS("329", "車・バイク", "cars"),
        HOUSEWORK("316", "生活・暮らし", "housework"),
        COOKING("332", "料理", "cooking"),
        HEALTH("333", "健康", "health"),
        KIDS_FAMILY("334", "キッズ・ファミリー", "kids_family"),
        GOURMET_TRAVEL("314", "グルメ・トラベル", "gourmet_travel"),
        TRAVEL_MUCK("324", "国内旅行ガイド(ムック)", "travel_muck"),
        TRAVEL_MUCK_ABROAD(
            "327",
            "海外旅行ガイド(ムック)",
            "travel_muck_abroad"
        ),
        FOREIGN_MAGAZINE("331", "Foreign Magazines", "foreign_magazine");
    }

    /**
     * Holds only 404; code is compared as an Int.
     */
    enum class HttpCodes(val code: Int) {
        NOT_FOUND(404);
    }

    /**
     * key holds the field names "errorCode" and "message" as JSON object keys.
     */
    enum class JsonKeys(val key: String) {
        ERROR_CODE("errorCode"),
        MESSAGE("message");
    }

    /**
     * Stores no values, so only names and ordinals (HOME at 0 up to SEARCH at 4) identify the
     * tabs.
     */
    enum class NORMAL_USER_HOME_TAB {
        HOME,
        ARTICLE,
        CATEGORY,
        MY_PAGE,
        SEARCH
    }

    /**
     * Both annotations target the getter. JvmName makes Java see it as value() instead of
     * getValue().
     */
    enum class SaveKeywordPage(@get:JvmName("value") @get:RuntimeMethodMarker val value: String) {
        MS_HOME_PG("ms_home"), MS_UPDATE_PG("ms_edit"), MS_RESULT_PG("ms_result")
    }

    // Pages use Tab
    enum class Page {
        /**
         * Each constant has a position in pageTabMap. A new constant would need an entry there
         * too, or its lookup returns null.
         */
        HOME_RECOMMENDATION_TAB, HOME_FAVORITE_TAB, MYPAGE_FAVORITE_TAB, MYPAGE_DOWNLOAD_TAB, MYPAGE_READING_HISTORY_TAB, MYPAGE_BOOKMARK_TAB, MYPAGE_MY_SEARCH_TAB
    }

    /**
     * Each value equals the constant's ordinal, from 0 to 3, so reordering the constants would
     * break that match.
     */
    enum class TicketStatus(val value: Int) {
        TICKET_ZERO(0), TICKET_ONE(1), TICKET_TWO(2), TICKET_THREE(3)
    }

    /**
     * Holds Class objects. Comparing a holder's javaClass with className using == matches only
     * that exact class, whereas an is check would also accept subclasses.
     */
    enum class ClassName(val className: Class<*>) {
        READING_HISTORY_VIEW_HOLDER(ReadingHistoryViewHolder::class.java), BOOKMARK_VIEW_HOLDER(
            BookmarkViewHolder::class.java
        ),
        FAVORITE_TITLE_VIEW_HOLDER(FavoriteTitleViewHolder::class.java), DOWNLOADED_ZAVE_VIEW_HOLDER(
            DownloadedZaveViewHolder::class.java
        );
    }
}
