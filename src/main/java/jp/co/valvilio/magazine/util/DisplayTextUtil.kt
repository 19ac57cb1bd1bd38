/*
 * Turns app data into display strings, request parameter strings and a few derived identifiers for
 * the magazine screens, mostly as stateless static helpers that Java can also call. Dates are
 * formatted with patterns that build a new SimpleDateFormat each call, with the Japan locale, and
 * then placed into string resources read from the application context. Category-based parameters
 * all go through buildCategoryMap, whose contents depend on whether AppConfig reports a staging
 * build. Login state comes from LoginManager, and one helper sends a summary to
 * CrashlyticsWrapper.
 */
package jp.co.valvilio.magazine.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.b2blistmagazine.B2BListMagazineCategoryFragment
import jp.co.valvilio.magazine.fragment.listmagazine.ListMagazineCategoryFragment
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.MsInfoModel
import jp.co.valvilio.magazine.util.ConstUtil.CategoryList
import jp.co.valvilio.magazine.util.ConstUtil.CategoryListSTG
import jp.co.valvilio.magazine.util.ConstUtil.ParamKeys
import ui.attrs.AppConfig

object DisplayTextUtil {

    /**
     * Checks only the language code of the current default locale, and does so on every call, so a
     * locale change at runtime takes effect on the next call.
     */
    private fun isJapaneseLocale(): Boolean {
        return Locale.getDefault().language == "ja"
    }

    /**
     * @return the label text of the logged in account's ID
     */
    @JvmStatic
    fun getAccountIdLabel(): String {
        // The regular login is checked before the B2B login, so if both report true the regular ID
        // label wins; with neither, the label is empty.
        return when {
            LoginManager.getInstance().isLoggedIn() -> {
                MagazineApplication.getAppContext().resources.getString(R.string.rakuten_id_label)
            }
            LoginManager.getInstance().isB2bLoggedIn() -> {
                MagazineApplication.getAppContext().resources.getString(R.string.b2b_member_id)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * @param date
     * @param endDate
     * @param showTime
     * @return published date range text
     */
    @JvmStatic
    fun formatPublishedRange(date: Date?, endDate: Date?, showTime: Boolean): String? {
        // A null start date gives null, a null end date gives a start-only text, and otherwise
        // both dates are filled in. The start date is always shown without a time, while the end
        // date gets a time only when showTime is true, by way of getDateTimePattern.
        return when {
            date == null -> {
                null
            }
            endDate == null -> {
                MagazineApplication.getAppContext().getString(
                    R.string.published_start,
                    SimpleDateFormat(
                        "yyyy'.'MM'.'dd",
                        Locale.JAPAN
                    ).format(date)
                )
            }
            else -> {
                MagazineApplication.getAppContext().getString(
                    R.string.published_start_end,
                    SimpleDateFormat(
                        "yyyy'.'MM'.'dd",
                        Locale.JAPAN
                    ).format(date),
                    SimpleDateFormat(
                        getDateTimePattern(showTime),
                        Locale.JAPAN
                    ).format(endDate)
                )
            }
        }
    }

    /**
     * @param date
     * @return date of short formatted published start
     */
    @JvmStatic
    fun formatPublishedShortStart(date: Date?): String? {
        // Only month and day are shown, so callers needing the year must use formatPublishedRange.
        return if (date == null) {
            null
        } else {
            MagazineApplication.getAppContext().getString(
                R.string.published_short_start, SimpleDateFormat(
                    "MM'.'dd",
                    Locale.JAPAN
                ).format(date)
            )
        }
    }

    /**
     * @param endDate only end date of a displayed range date.
     * @return date of end.
     */
    @JvmStatic
    fun formatPublishedEnd(endDate: Date?): String {
        // A null end date yields an empty string rather than null, so callers can set it on a view
        // directly.
        return if (endDate == null) {
            ""
        } else {
            MagazineApplication.getAppContext().getString(
                R.string.published_end, SimpleDateFormat(
                    "yyyy'.'MM'.'dd",
                    Locale.JAPAN
                ).format(endDate)
            )
        }
    }

    @JvmStatic
    fun formatIssueNamePublished(issueName: String?, date: Date?): String? {
        // The issue name is passed through unchecked; only a null date short-circuits to null.
        return if (date == null) {
            null
        } else {
            MagazineApplication.getAppContext().getString(
                R.string.issue_name_published_start, issueName, SimpleDateFormat(
                    "yyyy'.'MM'.'dd",
                    Locale.JAPAN
                ).format(date)
            )
        }
    }

    @JvmStatic
    fun formatFullNameWithoutId(firstName: String?, lastName: String?, insertSpace: Boolean): String? {
        // Passing an empty user ID means a missing first name gives "" instead of an ID.
        return formatFullName(firstName, lastName, "", insertSpace)
    }

    /**
     * The issue id in the path of a downloaded issue: its file is named "_" + issue id + "_" +
     * source id (IssueKioskUtils.buildIssueKey); a name of another form is returned as it is.
     */
    @JvmStatic
    fun getIssueId(documentPath: String): String {
        // For example "/dir/_123_45" becomes "123_45" after the prefix is removed, and then "123".
        // Because the cut is at the last underscore, "_1_2_3" gives "1_2", and a name with no
        // underscore is returned whole.
        val name = java.io.File(documentPath).name.removePrefix("_")
        return if (name.contains('_')) name.substringBeforeLast('_') else name
    }

    @JvmStatic
    fun formatB2bLoginName(loginName: String?, userId: String): String {
        // Without a login name, the bare user ID is shown, with no resource formatting.
        return if (loginName != null) {
            MagazineApplication.getAppContext().getString(R.string.b2b_login_name, loginName)
        } else {
            userId
        }
    }

    @JvmStatic
    fun formatFullName(firstName: String?, lastName: String?, userID: String, insertSpace: Boolean): String? {
        // A null first name always falls back to the user ID. In a Japanese locale the resource
        // gets the last name first, or the user ID if the last name is null. In any other locale
        // only the first name is shown.
        return when {
            firstName == null -> {
                userID
            }
            isJapaneseLocale() -> {
                MagazineApplication.getAppContext().getString(
                    if (insertSpace) R.string.account_name_insert_space else R.string.account_name_not_insert_space,
                    lastName ?: userID,
                    firstName
                )
            }
            else -> {
                firstName
            }
        }
    }

    @JvmStatic
    fun formatLastReadDate(lastReadDate: Date?, endDate: Date?): String {
        // The end date only chooses between the single-date and the date-plus-end resource; both
        // dates use the same year-month-day pattern.
        return if (endDate == null) {
            MagazineApplication.getAppContext().getString(
                R.string.issue_read_date, SimpleDateFormat(
                    "yyyy'.'MM'.'dd",
                    Locale.JAPAN
                ).format(lastReadDate)
            )
        } else {
            MagazineApplication.getAppContext().getString(
                R.string.issue_read_end_date, SimpleDateFormat(
                    "yyyy'.'MM'.'dd",
                    Locale.JAPAN
                ).format(lastReadDate), SimpleDateFormat(
                    "yyyy'.'MM'.'dd",
                    Locale.JAPAN
                ).format(endDate)
            )
        }
    }

    @JvmStatic
    fun formatBookmarkDate(bookmarkMilliSec: Long, endDate: Date?): String {
        // The bookmark time is a millisecond epoch value, wrapped in a Date so it can share the
        // pattern used for the end date.
        val date = Date(bookmarkMilliSec)
        return if (endDate == null) {
            MagazineApplication.getAppContext().getString(
                R.string.bookmark_date, SimpleDateFormat(
                    "yyyy'.'MM'.'dd",
                    Locale.JAPAN
                ).format(date)
            )
        } else {
            MagazineApplication.getAppContext().getString(
                R.string.bookmark_end_date, SimpleDateFormat(
                    "yyyy'.'MM'.'dd",
                    Locale.JAPAN
                ).format(date), SimpleDateFormat(
                    "yyyy'.'MM'.'dd",
                    Locale.JAPAN
                ).format(endDate)
            )
        }
    }

    @JvmStatic
    fun formatUnlockDate(endDate: Date?): String {
        // Unlike the published formats, this one always includes hours and minutes, and a null
        // date gives "".
        return if (endDate == null) {
            ""
        } else {
            MagazineApplication.getAppContext().getString(
                R.string.mvvm_ms_unlock_date,
                SimpleDateFormat("yyyy'.'MM'.'dd HH':'mm", Locale.JAPAN).format(endDate)
            )
        }
    }

    /**
     * @param date
     * @return like as "06月10日 12:00"
     */
    @JvmStatic
    fun formatMonthDayTime(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return SimpleDateFormat("MM\u6708dd\u65e5 HH:mm", Locale.JAPAN).format(calendar.time)
    }

    @JvmStatic
    private fun formatGigaBytes(fileSize: Long): String {
        // Divides by 1024³ (1,073,741,824) as a float, so 1,610,612,736 bytes is passed as 1.5 to
        // the resource format.
        return MagazineApplication.getAppContext()
            .getString(R.string.giga_byte, fileSize.toFloat() / (1024 * 1024 * 1024))
    }

    @JvmStatic
    fun formatAutoDeletionGigaBytes(fileSize: Long): String {
        // The same 1024³ division as formatGigaBytes, but with the resource text used by the
        // auto-deletion screen.
        return MagazineApplication.getAppContext()
            .getString(R.string.giga_byte_for_auto_deletion, fileSize.toFloat() /
                (1024 * 1024 * 1024))
    }

    @JvmStatic
    fun formatMegaBytes(fileSize: Long): String {
        // Uses 1024² as the divisor, so 524,288,000 bytes becomes 500.0.
        return MagazineApplication.getAppContext()
            .getString(R.string.mega_byte, fileSize.toFloat() / (1024 * 1024))
    }

    @JvmStatic
    fun formatFileSize(fileSize: Long): String {
        // The switch point is exactly 1024³ bytes: anything below that, including 0 or negative
        // sizes, is shown in megabytes.
        return if (fileSize >= 1024 * 1024 * 1024) formatGigaBytes(fileSize) else formatMegaBytes(
            fileSize
        )
    }

    /**
     * @return like as "06月14日"
     */
    @JvmStatic
    fun getDateAfterSixDays(): String {
        // Counts six calendar days forward from the current time in the default time zone, with
        // Calendar handling the month and year rollover.
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        calendar.add(Calendar.DATE, 6)
        return SimpleDateFormat("MM\u6708dd\u65e5", Locale.JAPAN).format(calendar.time)
    }

    @JvmStatic
    fun getStoreUrl(context: Context): String {
        // Builds the Play Store details page address from the running package name, so it follows
        // whichever application ID is installed.
        return "https://play.google.com/store/apps/details?id=" + context.packageName
    }

    @JvmStatic
    fun openUpdateUrl(context: Context, updateUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        // Required when the context is not an Activity, such as the application context, since
        // such a start otherwise has no task to join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun formatIssueTitle(issue: Issue): String {
        // The title name and the issue name are joined with a " | " separator.
        return issue.title.name + " | " + issue.name
    }

    @JvmStatic
    fun containsWhitespace(input: String?): Boolean {
        // Null and empty input both count as having no whitespace.
        if (input.isNullOrEmpty()) {
            return false
        }

        // Returns at the first character for which Kotlin's Unicode-aware isWhitespace is true, so
        // tabs and non-breaking spaces count as well as spaces.
        input.forEach { c ->
            if (c.isWhitespace()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun getTabNameMap(): HashMap<String, String> {
        // Keys are localized resource strings, so a lookup works only with labels read in the same
        // locale. A new map is built on every call.
        return hashMapOf<String, String>().apply {
            put(
                getStringById(R.string.favorite_page),
                "bookmark"
            )
            put(
                getStringById(R.string.downloaded_zave),
                "downloaded"
            )
            put(
                getStringById(R.string.reading_history),
                "history"
            )
            put(
                getStringById(R.string.favorite_title),
                "favorite"
            )
            put(
                getStringById(R.string.my_search),
                "mysearch"
            )
        }
    }

    @JvmStatic
    fun logFileDeletionError(value: String) {
        // Gathers the login category, device model and easy ID so the log line ties the deletion
        // failure to a user type and device. The `value` argument names the caller.
        val rmcId = LoginManager.getInstance().getLoginCategory()
        val deviceModel = DeviceUtil.getDeviceModel()
        val easyId = LoginManager.getInstance().getEasyId()

        var errorSummary =
            "Deleting files. User Type: $rmcId, Device: $deviceModel, EasyId: $easyId, Execute From: $value"

        CrashlyticsWrapper.apply {
            // The log line is written before the exception is recorded, so it is attached to that
            // report.
            log(errorSummary)
            recordException(Exception("Error occurred while deleting files"))
        }
    }

    @JvmStatic
    fun sortKeyToParam(sortKey: ListMagazineCategoryFragment.SortKey) = when (sortKey) {
        ListMagazineCategoryFragment.SortKey.PUBLICATION_DATE -> "new_release"
        ListMagazineCategoryFragment.SortKey.TITLE_NAME -> "alphabetical"
        ListMagazineCategoryFragment.SortKey.ARTICLE_RANKING -> "popularity"
    }

    @JvmStatic
    fun b2bSortKeyToParam(sortKey: B2BListMagazineCategoryFragment.SortKey) = when (sortKey) {
        B2BListMagazineCategoryFragment.SortKey.PUBLICATION_DATE -> "new_release"
        B2BListMagazineCategoryFragment.SortKey.TITLE_NAME -> "alphabetical"
    }

    /**
     * @param tabName                    Category id or name
     */
    @JvmStatic
    fun buildHomeParam(tabName: String): String {
        // A tab name that is not in the map yields the text null after the colon. That value is
        // discarded for the three fixed "all" names, which return the bare HOME id.
        val map = buildCategoryMap()
        val categoryCode = map[tabName]
        val category = "${ParamKeys.HOME.id}:$categoryCode"
        return when (tabName) {
            "\u6700\u65b0\u53f7", "\u3059\u3079\u3066", "all" -> ParamKeys.HOME.id
            else -> category
        }
    }

    /**
     * @param tabName                    Category id or name, falls back to all categories
     * @param shorting                   Sorting type
     */
    @JvmStatic
    fun buildTitleParam(tabName: String?, shorting: String?): String {
        // Both a missing key and an empty mapped name fall back to the ALL category of whichever
        // enum matches the current build type.
        var categoryCode = buildCategoryMap()[tabName]
        if (categoryCode == null || categoryCode.isEmpty()) {
            categoryCode = if (AppConfig.getInstance().isStaging()) {
                CategoryListSTG.ALL.lowercase_name
            } else {
                CategoryList.ALL.lowercase_name
            }
        }
        return "${ParamKeys.TITLE.id}:$categoryCode:$shorting"
    }

    /**
     * @param tabName                    Category id or name
     */
    @JvmStatic
    fun buildArticleParam(tabName: String?): String {
        // Unlike buildTitleParam there is no fallback here, so an unmapped tab name is written
        // into the parameter as null.
        val categoryCode = buildCategoryMap()[tabName]
        return "${ParamKeys.ARTICLE.id}:$categoryCode"
    }

    /**
     * @return category ids and titles mapped to their lowercase names
     */
    @JvmStatic
    fun buildCategoryMap(): HashMap<String, String> {
        // Each enum constant is added twice, under its id and under its title, so callers can look
        // up by either one. If two constants share a key, the later one overwrites the earlier
        // one.
        val categoryMap = hashMapOf<String, String>()
        if (AppConfig.getInstance().isStaging()) {
            for (category in CategoryListSTG.values()) {
                categoryMap[category.id] = category.lowercase_name
                categoryMap[category.title] = category.lowercase_name
            }
        } else {
            for (category in CategoryList.values()) {
                categoryMap[category.id] = category.lowercase_name
                categoryMap[category.title] = category.lowercase_name
            }
        }
        return categoryMap
    }

    @JvmStatic
    fun getNextMonthFirstDayShort(): String {
        val calendar = Calendar.getInstance()
        // Adding the month first and then setting the day means 31 January goes to 28 or 29
        // February and then to 1 February, which is the first day of the next month as required.
        calendar.add(Calendar.MONTH, 1)
        calendar.set(Calendar.DATE, 1)
        // The pattern has no zero padding, so 1 March is shown as "3/1".
        return SimpleDateFormat("M/d", Locale.JAPAN).format(calendar.time)
    }

    @JvmStatic
    fun getNextMonthFirstDayText(): String {
        val calendar = Calendar.getInstance()
        // Same next-month calculation as getNextMonthFirstDayShort; the time part is always the
        // fixed text " 00:00" and does not come from the calendar.
        calendar.add(Calendar.MONTH, 1)
        calendar.set(Calendar.DATE, 1)
        return SimpleDateFormat(
            "MM\u6708dd\u65e5",
            Locale.JAPAN
        ).format(calendar.time) + " 00:00"
    }

    /**
     * @param id Resource ID
     * @return String from App context
     */
    @JvmStatic
    fun getStringById(id: Int): String {
        return MagazineApplication.getAppContext().getString(id)
    }

    @JvmStatic
    fun formatLongDate(date: Date?): String {
        return SimpleDateFormat(
            "yyyy'-'MM'-'dd HH':'mm",
            Locale.JAPAN
        ).format(date)
    }

    @JvmStatic
    fun getLongDateFormat(): SimpleDateFormat {
        // A new instance is built on each call, since SimpleDateFormat holds mutable state and
        // must not be shared across threads.
        return SimpleDateFormat("yyyy'-'MM'-'dd HH':'mm", Locale.JAPAN)
    }

    fun getReadOrDownloadButtonText(msInfoModel: MsInfoModel): String {
        // The isReadButton flag chooses between the read and the download wording.
        val resId = when {
            msInfoModel.isReadButton -> R.string.mvvm_ms_read_using_ticket_dialog_btn_text
            else -> R.string.mvvm_ms_download_using_ticket_dialog_btn_text
        }
        // The result of getText is converted to String, so any styled spans in the resource are
        // dropped.
        return MagazineApplication.getAppContext().getText(resId).toString()
    }

    fun getConfirmationDialogText(msInfoModel: MsInfoModel): String {
        val resId = when {
            msInfoModel.isReadButton -> R.string.mvvm_ms_read_confirmation_dialog_text
            else -> R.string.mvvm_ms_download_confirmation_dialog_text
        }
        // The issue title is reached through safe calls, so a missing issue or title is passed to
        // the format as null.
        return MagazineApplication.getAppContext().getString(resId, msInfoModel.issue?.getTitle()?.getName())
    }

    @JvmStatic
    fun appendPlanName(input: String?): String {
        return input + MagazineApplication.getAppContext().getString(R.string.mvvm_ms_plan_name)
    }

    @JvmStatic
    fun extractImageName(url: String): String {
        // The text after the last slash, minus its last extension, is kept: "img/cover.large.jpg"
        // gives "cover.large". Input with no slash or no dot is left whole at that step.
        return url.substringAfterLast("/").substringBeforeLast(".")
    }

    @JvmStatic
    fun lastElement(currentPage: Array<String>): String {
        // Walks the whole array to keep its final element; an empty array gives "".
        var last = ""
        for (item in currentPage) {
            last = item
        }
        return last
    }

    private fun getDateTimePattern(showTime: Boolean): String {
        return if (showTime) "yyyy'.'MM'.'dd HH':'mm" else "yyyy'.'MM'.'dd"
    }

    @JvmStatic
    fun buildArticleQuery(tabName: String): String {
        // Same lookup and format as buildArticleParam, but this version takes a non-null tab name.
        val map = buildCategoryMap()
        val categoryCode = map[tabName]
        return "${ParamKeys.ARTICLE.id}:$categoryCode"
    }

    /**
     * Build Category Query.
     * @param categoryIdOrName Category id or name
     * @return Category Query, Name as CategoryName:Code
     */
    @JvmStatic
    fun buildCategoryParam(categoryIdOrName: String): String {
        val map = buildCategoryMap()
        val categoryCode = map[categoryIdOrName]
        // The prefix is chosen from the raw argument, while the code comes from the category map.
        return "${categoryPrefix(categoryIdOrName)}$categoryCode"
    }

    @JvmStatic
    private fun categoryPrefix(categoryId: String): String {
        val category: String = "${ParamKeys.CATEGORY.id}:"
        // The two special ids "-1" and "-111" get no CATEGORY prefix; every other id or name does.
        return when (categoryId) {
            "-1", "-111" -> ""
            else -> category
        }
    }

    @JvmStatic
    fun buildTitleQuery(tabName: String, shorting: String): String {
        // Unlike buildTitleParam there is no fallback to ALL, so an unmapped tab name is written
        // as null.
        val map = buildCategoryMap()
        val categoryCode = map[tabName]
        return "${ParamKeys.TITLE.id}:$categoryCode:$shorting"
    }

    @JvmStatic
    fun categoryListForTab(tabPosition: Int): CategoryList? {
        // Always reads the production CategoryList, even on staging builds. Positions 1 to 21 are
        // mapped, and any other position, including 0 and negative numbers, returns null.
        val list = when (tabPosition) {
            1 -> CategoryList.GOURMET_TRAVEL
            2 -> CategoryList.CARS
            3 -> CategoryList.SPORTS_OUTDOOR
            4 -> CategoryList.ENTERTAINMENT
            5 -> CategoryList.HOBBY_ENTERTAINMENT
            6 -> CategoryList.M_LIFESTYLE
            7 -> CategoryList.M_FASHION
            8 -> CategoryList.IT_GADGETS
            9 -> CategoryList.BUSINESS_ECONOMY
            10 -> CategoryList.NEWS_GOSSIP
            11 -> CategoryList.ALL
            12 -> CategoryList.W_FASHION
            13 -> CategoryList.W_LIFESTYLE
            14 -> CategoryList.HOUSEWORK
            15 -> CategoryList.COOKING
            16 -> CategoryList.HEALTH
            17 -> CategoryList.HAIR_BEAUTY
            18 -> CategoryList.KIDS_FAMILY
            19 -> CategoryList.TRAVEL_MUCK
            20 -> CategoryList.TRAVEL_MUCK_ABROAD
            21 -> CategoryList.FOREIGN_MAGAZINE
            else -> null
        }
        return list
    }

    @JvmStatic
    fun highlightText(old: String?, textView: TextView, textToHighlight: String?) {
        // Every occurrence of the key is wrapped in bold tags, with a space added before the
        // closing tag. If either string is null, the result passed to Html.fromHtml is null.
        val updatedStr = textToHighlight?.let { key ->
            old?.replace(key, "<b>$key </b>")
        }
        textView.text = Html.fromHtml(updatedStr)
    }

    @JvmStatic
    fun extractIssueSegment(issue: String): String {
        // Splits on every underscore and takes the second piece, so "a_b_c" gives "b". The input
        // must contain at least one underscore.
        return issue.split("_").toTypedArray()[1]
    }

    @JvmStatic
    fun buildPageId(issue: Issue, pageId: String): String {
        return "${issue.id}_$pageId"
    }

    @JvmStatic
    fun buildSlotId(issueId: String, planingSlotPosition: Int, slotPos: Int): String {
        // The slot position arrives zero-based and is written one-based: issue "123", planning
        // position 2 and slot 0 give "slot2_1_123".
        val planingSlotNo = slotPos + 1

        return "slot${planingSlotPosition}_${planingSlotNo}_$issueId"
    }

    @JvmStatic
    fun buildRatTrackerLog(params: HashMap<String, Any?>): String {
        // Reads the current event type from the shared MagazineAnalytics field, so the log
        // reflects whatever was set last.
        return "RAT : RatTrackerHelper( eventType=${MagazineAnalytics.eventType} , params=${params} )"
    }

    @JvmStatic
    fun getPlanCode(): String {
        // Staging and production builds return different fixed plan codes.
        return if (AppConfig.getInstance().isStaging()) {
            "343"
        } else {
            "331"
        }
    }

    @JvmStatic
    fun truncateTitle(title: String?, numberWords: Int): CharSequence? {
        // A null title counts as length 0 and is returned as null. Longer titles are cut to
        // numberWords characters, not words, and given "...": "Magazine" with 3 gives "Mag...".
        return if ((title?.length ?: 0) > numberWords) {
            title?.substring(0, numberWords) + "..."
        } else {
            title
        }
    }
}
