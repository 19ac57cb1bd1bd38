/*
 * Sends Adobe Mobile analytics for the app: page views go out through Analytics.trackState and
 * user actions through Analytics.trackAction. Each track method builds a fresh map from
 * buildBaseContext, which holds device, OS, carrier, app version, visitor id and SDK version.
 * buildPageContext adds the page name and group, and buildActionContext adds the page name for
 * actions. The method then puts its own event keys and sends the map. The nested enums only supply
 * the fixed names and ids that end up as state names or context values.
 */
package jp.co.valvilio.magazine.util;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.model.db.Category;

public class SiteCatalystHelper {
    /**
     * Passes the context to the Adobe SDK config so that later lifecycle and tracking calls have
     * an Android context.
     */
    public static void initAnalytics(Context context) {
        com.adobe.mobile.Config.setContext(context);
    }

    /**
     * Starts or resumes lifecycle data collection. pauseLifecycle below stops it again, so the two
     * calls pair up around each active period.
     */
    public static void resumeLifecycle() {
        com.adobe.mobile.Config.collectLifecycleData();
    }

    public static void pauseLifecycle() {
        com.adobe.mobile.Config.pauseCollectingLifecycleData();
    }

    /**
     * pageName becomes both the reported state or action name and cnt.PageName, and category
     * becomes cnt.PageGroup. Names with a trailing underscore are meant to take a category suffix
     * through pageNameWithCategoryId.
     */
    public static enum PAGE {

        // specific-page
        SPLASH("Splash", "Splash"),
        ENTRY("Entry", "Entry"),
        LOGIN("Login", "Login"),
        LOGIN_SSO("Login SSO", "Login"),
        SELECT_FAVORITE_CATEGORY("1stCate", "FavoriteCategories"),
        HOME("Home_", "Home"),
        FEATURE("FeaturedList", "FeaturedContents"),
        RANKING("Ranking_", "Ranking"),
        MAGAZINE_LIST("MagazineList_", "MagazineList"),
        BOOKMARK("Mypage_FavArt", "Mypage"),
        FAVORITE_TITLE("Mypage_FavMag", "Mypage"),
        EDIT_FAVORITE_CATEGORY("Mypage_FavCat", "Mypage"),
        READING_HISTORY("Mypage_History", "Mypage"),
        DOWNLOADED_ZAVE("Mypage_DLContents", "Mypage"),
        SEARCH("SearchResult", "Search"),
        ISSUE_DETAIL("Detail_", "MagazineDetail"),
        MENU("Menu", "Menu"),
        ABOUT_THIS_APP("AppVer", "Menu"),
        TERMS_OF_USE("Terms", "Menu"),
        PRIVACY_POLICY("Policy", "Menu"),
        GUIDE("Guide", "Menu"),
        FAQ("faq", "Menu"),
        USER_INQUIRY("UserInquiry", "Menu"),
        LOGOUT("LogoutPopup", "Logout"),
        VIEWER("Viewer", "Viewer"),
        APP_REVIEW_POPUP("UserReview", "Popup"),
        GO_TO_SUBSCRIPTION_DIALOG("LoginPopup2", "Login"),
        SETTING("Configuration", "Configuration"),
        NEWS("News", "Information"),

        // mobile event
        MOBILE_LOGIN_ENTRY("MobileAndroidLoginEntry", "Popup"),
        MOBILE_LOGIN_ENTRY_COMPLETE("MobileAndroidLoginEntryComplete", "Popup"),
        MOBILE_LOGIN_ENTRY_FAILED("MobileAndroidLoginEntryFailed", "Popup"),
        MOBILE_LOGIN_TRIAL_EXPIRED("MobileAndroidLoginTrialExpired", "Popup"),
        MOBILE_VIEWER_ENTRY("MobileAndroidViewerEntry", "Popup"),
        MOBILE_VIEWER_ENTRY_COMPLETE("MobileAndroidViewerEntryComplete", "Popup"),
        MOBILE_VIEWER_ENTRY_FAILED("MobileAndroidViewerEntryFailed", "Popup"),
        MOBILE_VIEWER_TRIAL_EXPIRED("MobileAndroidViewerTrialExpired", "Popup"),
        MOBILE_POINT_CAMPAIGN("MobilePointCampaign", "Popup"),
        ISSUE_DETAILS_SCREEN_PREVIEW_USER("IssueDetailsScreenPreviewUser", "Popup")
        ;

        /**
         * The fields are public and non-final, so any caller can change them, and the change
         * affects every later report for that constant.
         */
        public String pageName;
        public String category;



        PAGE(String name, String category) {
            this.pageName = name;
            this.category = category;
        }

        /**
         * The id goes through toCategoryDisplayName before it is appended. For example, HOME with
         * "-1" yields "Home_Latest", and RANKING with an unlisted id "abc" yields "Ranking_abc".
         */
        public String pageNameWithCategoryId(String categoryId) {
            return pageName + toCategoryDisplayName(categoryId);
        }
    }

    /**
     * The id is the value reported as usr.Interacion.FooterCT. trackFooterButton takes the raw
     * string, so callers pass the id field.
     */
    public static enum FooterButton {
        HOME("footer-home"),
        RANKING("footer-ranking"),
        LIST_MAGAZINE("footer-list"),
        MY_PAGE("footer-mypage"),
        SEARCH("footer-search"),
        ;

        public String id;

        FooterButton(String id) {
            this.id = id;
        }
    }

    public static enum HeaderButton {
        MENU("header-menu"),
        GUIDE("header-guide"),
        NEWS("header-information"),
        ;

        public String id;

        HeaderButton(String id) {
            this.id = id;
        }
    }

    /**
     * The ids are reported as usr.Interacion.MainMenuCT by trackMainMenu, always under the Menu
     * page name.
     */
    public static enum MenuItem {
        HOME("TOP"),
        FEATURE("special"),
        RANKING("ranking"),
        LIST_MAGAZINE("list"),
        MY_PAGE("mypage"),
        FAVORITE_CATEGORY("favcat"),
        GUIDE("guide"),
        ABOUT_THIS_APP("device infro"),
        FAQ("faq"),
        TERMS_OF_USE("terms"),
        USER_INQUIRY("inquiry"),
        PRIVACY_POLICY("privacy"),
        SETTING("configuration"),
        SEARCH("search")
        ;

        public String id;

        MenuItem(String id) {
            this.id = id;
        }
    }

    /**
     * The ids are sent as usr.Interacion.LinkButtonCT by trackLinkButton and
     * trackLinkButtonByName.
     */
    public static enum LinkItem {
        APPLICATION("application"),
        FORGET("forget"), // パスワードを忘れた方の場合
        ACCOUNT("account"), // アカウント情報について
        LOGOUT_CANCEL("cancel"),
        LOGOUT("logout"),
        TO_INQUIRY("to_inquiry"),
        TO_APPSTORE("to_AppStore"),
        NEVER_WRITE("donot_write"),
        LATER("later")
        ;

        public String id;

        LinkItem(String id) {
            this.id = id;
        }
    }

    /**
     * This enum and the five that follow it (through ZaveStoredStorage) hold on/off or choice ids
     * for viewer and storage settings. Each is sent by its matching track method under a
     * usr.Configuration key.
     */
    public static enum TapArea {
        TAP_AREA_ON("taparea_on"),
        TAP_AREA_OFF("taparea_off"),;

        public String id;

        TapArea(String id) {
            this.id = id;
        }
    }

    public static enum TapAreaType {
        TAP_AREA_LEFT_RIGHT("taparea_01"),
        TAP_AREA_TOP_BOTTOM("taparea_02"),
        TAP_AREA_BOTTOM_TOP("taparea_03"),;

        public String id;

        TapAreaType(String id) {
            this.id = id;
        }
    }

    public static enum VolumeButton {
        VOLUME_BUTTON_ON("volumebutton_on"),
        VOLUME_BUTTON_OFF("volumebutton_off"),;

        public String id;

        VolumeButton(String id) {
            this.id = id;
        }
    }

    public static enum FavoriteDownload {
        FAVORITE_DOWNLOAD_ON("favoritedl_on"),
        FAVORITE_DOWNLOAD_OFF("favoritedl_off"),;

        public String id;

        FavoriteDownload(String id) {
            this.id = id;
        }
    }

    public static enum ZaveStoredStorage {
        INTERNAL_STORAGE("storage_in"),
        SD_CARD("storage_out"),;

        public String id;

        ZaveStoredStorage(String id) {
            this.id = id;
        }
    }

    /**
     * The ids are sent as cnt.MagazineDetailButtonCT by trackDetailLink.
     */
    public static enum DetailLink {
        DETAIL_LINK_IMAGE("detail_image"),
        DETAIL_LINK_BUTTON("detail_button"),
        DETAIL_LINK_FAVORITE("detail_favorite"),
        DETAIL_LINK_BOOKS("detail_bookslink"),;

        public String id;

        DetailLink(String id) {
            this.id = id;
        }
    }

    /**
     * The ids are sent as cnt.MypageDownloadedSort by trackSortLink.
     */
    public static enum SortLink {
        SORT_MENU("Sort_Menu"),
        SORT_DL_NEW("Sort_DL_New"),
        SORT_DL_OLD("Sort_DL_Old"),
        SORT_PERCENT_LARGE("Sort_Percent_Large"),
        SORT_CACHE_LARGE("Sort_Cache_Large"),
        SORT_PUBLICATION_NEW("Sort_Publication_New"),
        SORT_EXPIRATION_NEW("Sort_Expiration_New"),
        SORT_TITLE_NEW("Sort_Title_New"),;

        public String id;

        SortLink(String id) {
            this.id = id;
        }
    }

    /**
     * The ids are sent as usr.Interacion.UserInquirySelectCategory by trackUserInquiryCategory.
     */
    public static enum UserInquiryCategory {
        DEFAULT("default"),
        TITLE("title"), // 読みたい雑誌・タイトルについて
        SUBSCRIPTION("subscription"), // 課金・ポイントについて
        FEATURE("feature"), // アプリ機能について
        UI("ui"), // アプリ表示について
        ERROR("error"), // ｴﾗｰ・不具合について
        OTHERS("others"), // その他
        ;

        public String id;

        UserInquiryCategory(String id) {
            this.id = id;
        }
    }

    public static enum UserInquiryButton {
        SEND("submit-inquiry"),;

        public String id;

        UserInquiryButton(String id) {
            this.id = id;
        }
    }

    /**
     * The ids are sent by trackMobileButton under a key that depends on the page passed with them.
     */
    public static enum MobileButton {
        TO_410PT_CAMPAIGN("to_410pt_Campaign"),
        TO_ENTRY("to_Entry"),
        TO_HOME("to_Home"),
        TO_ISSUEDETAIL("to_IssueDetail")
        ;

        public String id;

        MobileButton(String id) {
            this.id = id;
        }
    }

    public static void trackPage(PAGE page) {
        trackPageByName(page.pageName, page.category);
    }

    /**
     * Works like trackPage, but the state name carries the category suffix; the page group stays
     * the enum's category.
     */
    public static void trackPageWithCategoryId(PAGE page, String categoryId) {
        trackPageByName(page.pageNameWithCategoryId(categoryId), page.category);
    }

    /**
     * The same pageName is used as the state name and as cnt.PageName, so a free-form name shows
     * up under both.
     */
    public static void trackPageByName(String pageName, String category) {
        sendPageView(pageName, buildPageContext(pageName, category));
    }

    /**
     * Marks the view as both an install and a launch and stamps the visit time. trackUpdate and
     * trackLaunch below build the same map and differ only in which event keys they add.
     */
    public static void trackInstall(PAGE page) {
        final HashMap<String, Object> context = buildPageContext(page.pageName, page.category);
        context.put("app.Event.Install", "install");
        context.put("app.Event.Launch", "launch");
        context.put("usr.VisitTime", getVisitTime());
        sendPageView(page.pageName, context);
    }

    public static void trackUpdate(PAGE page) {
        final HashMap<String, Object> context = buildPageContext(page.pageName, page.category);
        context.put("app.Event.Update", "update");
        context.put("app.Event.Launch", "launch");
        context.put("usr.VisitTime", getVisitTime());
        sendPageView(page.pageName, context);
    }

    public static void trackLaunch(PAGE page) {
        final HashMap<String, Object> context = buildPageContext(page.pageName, page.category);
        context.put("app.Event.Launch", "launch");
        context.put("usr.VisitTime", getVisitTime());
        sendPageView(page.pageName, context);
    }

    /**
     * SSO logins report the "Login SSO" page name but stay in the same "Login" group as normal
     * logins.
     */
    public static void trackLogin(boolean isSso) {
        final PAGE page = isSso ? PAGE.LOGIN_SSO : PAGE.LOGIN;
        final HashMap<String, Object> context = buildPageContext(page.pageName, page.category);
        context.put("app.Event.Login", "login");
        sendPageView(page.pageName, context);
    }

    /**
     * Track open action from push notification.
     *
     * @param page        page that was opened.
     * @param linkContent notification parameter; not sent when null or empty.
     */
    public static void trackNotificationOpen(PAGE page, String linkContent) {
        // Opening from a notification also counts as a launch, so launch and visit time are added
        // here as in trackLaunch.
        final HashMap<String, Object> context = buildPageContext(page.pageName, page.category);
        context.put("app.Notification", "open");
        context.put("app.Event.Launch", "launch");
        context.put("usr.VisitTime", getVisitTime());
        if (linkContent != null && !linkContent.isEmpty()) {
            context.put("app.Notification.Parameter", linkContent);
        }
        sendPageView(page.pageName, context);
    }

    /**
     * Shares the app.Event.Login key with trackLogin; the value "logout" is what sets the two
     * events apart.
     */
    public static void trackLogout(PAGE page) {
        final HashMap<String, Object> context = buildPageContext(page.pageName, page.category);
        context.put("app.Event.Login", "logout");
        sendPageView(page.pageName, context);
    }

    public static void trackHeaderButton(String pageName, HeaderButton button) {
        final HashMap<String, Object> context = buildActionContext(pageName);
        context.put("usr.Interacion.HeaderCT", button.id);
        sendAction(pageName, context);
    }

    /**
     * Takes the id as a plain string, so any value the caller passes is reported unchanged.
     */
    public static void trackFooterButton(String pageName, String id) {
        final HashMap<String, Object> context = buildActionContext(pageName);
        context.put("usr.Interacion.FooterCT", id);
        sendAction(pageName, context);
    }

    public static void trackMainMenu(MenuItem menu) {
        final String pageName = PAGE.MENU.pageName;
        final HashMap<String, Object> context = buildActionContext(pageName);
        context.put("usr.Interacion.MainMenuCT", menu.id);
        sendAction(pageName, context);
    }

    public static void trackLinkButton(PAGE page, LinkItem item) {
        trackLinkButtonByName(page.pageName, item);
    }

    public static void trackLinkButtonByName(String pageName, LinkItem item) {
        final HashMap<String, Object> context = buildActionContext(pageName);
        context.put("usr.Interacion.LinkButtonCT", item.id);
        sendAction(pageName, context);
    }

    /**
     * Sets the search event flag along with the keyword; the no-hit variant below sends only the
     * keyword, under its own key.
     */
    public static void trackSearch(PAGE page, String keyword) {
        final HashMap<String, Object> context = buildActionContext(page.pageName);
        context.put("usr.Search", "search");
        context.put("usr.Search.Keyword", keyword);
        sendAction(page.pageName, context);
    }

    public static void trackSearchNoHit(PAGE page, String keyword) {
        final HashMap<String, Object> context = buildActionContext(page.pageName);
        context.put("usr.Search.KeywordNoHit", keyword);
        sendAction(page.pageName, context);
    }

    /**
     * Category ids are joined with a trailing comma, for example ids "a" and "b" give "a,b,", and
     * an empty list gives "". trackFavouriteGenreChoice below does the same under a different key.
     */
    public static void trackFirstGenreChoice(PAGE page, List<Category> favoriteCategory) {
        final HashMap<String, Object> context = buildActionContext(page.pageName);
        context.put("cnt.FavoriteCategorySetCT", "Favorite");
        context.put("usr.Interacion.FirstChooseGenre", joinCategoryIds(favoriteCategory));
        sendAction(page.pageName, context);
    }

    public static void trackFavouriteGenreChoice(PAGE page, List<Category> favoriteCategory) {
        final HashMap<String, Object> context = buildActionContext(page.pageName);
        context.put("cnt.FavoriteCategorySetCT", "Favorite");
        context.put("usr.Interacion.FavouriteChoseGenre", joinCategoryIds(favoriteCategory));
        sendAction(page.pageName, context);
    }

    /**
     * Both the action name and the reported value use the display form. For example, "-1" gives
     * the value "Latest" and the page name pageName + "Latest".
     */
    public static void trackFavouriteGenre(PAGE page, String categoryId) {
        final String pageName = page.pageNameWithCategoryId(categoryId);
        final HashMap<String, Object> context = buildActionContext(pageName);
        context.put("usr.Interacion.FavouriteChoseGenre", toCategoryDisplayName(categoryId));
        sendAction(pageName, context);
    }

    /**
     * Logs the name and then sends the map as a state, which is how views are counted as page
     * views.
     */
    private static void sendPageView(String pageName, HashMap context) {
        AppLogger.instance.log("pageName : " + pageName);
        com.adobe.mobile.Analytics.trackState(pageName, context);
    }

    /**
     * Logs the name and then sends the map as an action event instead of a page view.
     */
    private static void sendAction(String pageName, HashMap context) {
        AppLogger.instance.log("pageName : " + pageName);
        com.adobe.mobile.Analytics.trackAction(pageName, context);
    }

    /**
     * Each call returns a new map, so callers can add event keys without any effect on other
     * reports.
     */
    private static HashMap<String, Object> buildPageContext(String pageName, String pageGroup) {
        HashMap<String, Object> context = buildBaseContext();
        context.put("cnt.PageName", pageName);
        context.put("cnt.PageGroup", pageGroup);
        return context;
    }

    /**
     * Actions carry the page under cnt.PageName.ForAction rather than cnt.PageName and have no
     * page group.
     */
    private static HashMap<String, Object> buildActionContext(String pageName) {
        HashMap<String, Object> context = buildBaseContext();
        context.put("cnt.PageName.ForAction", pageName);
        return context;
    }

    /**
     * Device and app details are read again on every call. MagazineApplication.getAppContext()
     * must already return a context when any track method runs.
     */
    private static HashMap<String, Object> buildBaseContext() {
        HashMap<String, Object> context = new HashMap<String, Object>();
        context.put("app.UserAgent", DeviceUtil.getUserAgent(MagazineApplication.getAppContext()));
        context.put("app.DeviceName", DeviceUtil.getDeviceModel());
        context.put("app.OsVersion", Build.VERSION.RELEASE);
        context.put("app.CarrierName", DeviceUtil.getCarrierName(MagazineApplication.getAppContext()));
        context.put("app.AppVersion",  DeviceUtil.getAppVersionName(MagazineApplication.getAppContext()));
        context.put("usr.VisitorId", getVisitorId());
        context.put("app.SdkVersion", getSdkVersion());
        return context;
    }

    /**
     * Uses the identifier set in Config when one is present; if it is null or empty, the SDK's own
     * tracking identifier is used instead.
     */
    private static String getVisitorId() {
        final String id = com.adobe.mobile.Config.getUserIdentifier();
        if (id == null || id.length() == 0) {
            return com.adobe.mobile.Analytics.getTrackingIdentifier();
        }
        return id;
    }

    private static String getSdkVersion() {
        return "AdobeSDK:" + com.adobe.mobile.Config.getVersion();
    }

    /**
     * A null list throws NullPointerException in the loop.
     */
    private static String joinCategoryIds(List<Category> categories) {
        String ids = "";
        for (Category category : categories) {
            ids += category.getCategoryId() + ",";
        }
        return ids;
    }

    /**
     * The date part is year/month/day/hour in 24-hour form, in the device's default time zone,
     * followed by the weekday digit from getDayOfWeek.
     */
    private static String getVisitTime() {
        return new SimpleDateFormat("yyyy/MM/dd/HH/").format(new Date()) + getDayOfWeek();
    }

    /**
     * Calendar numbers the days from SUNDAY=1 to SATURDAY=7. Adding 6 and taking mod 7 shifts this
     * down, so Sunday (1+6)%7 = 0, Monday (2+6)%7 = 1 and Saturday (7+6)%7 = 6.
     */
    private static String getDayOfWeek() {
        final Calendar calendar = Calendar.getInstance();

        // Sunday = 0 ... Saturday = 6
        return Integer.toString((calendar.get(Calendar.DAY_OF_WEEK) + 6) % 7);
    }

    /**
     * Three fixed ids are swapped for labels; any other id comes back unchanged. A null categoryId
     * throws NullPointerException at the first equals.
     */
    public static String toCategoryDisplayName(String categoryId) {
        if (categoryId.equals("-1")) {
            categoryId = "Latest";
        } else if (categoryId.equals("00000000-0000-0000-0000-000000000001")) {
            categoryId = "Favorite";
        } else if (categoryId.equals("00000000-0000-0000-0000-000000000002")) {
            categoryId = "Recommend";
        }
        return categoryId;
    }

    /**
     * This method and the other setting and detail trackers below start from buildBaseContext, so
     * their actions carry no cnt.PageName.ForAction key; the page shows up only as the action
     * name.
     */
    public static void trackTapArea(PAGE page, TapArea tapArea) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("usr.Configuration.Taparea", tapArea.id);
        sendAction(page.pageName, context);
    }

    public static void trackTapAreaType(PAGE page, TapAreaType tapAreaType) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("usr.Configuration.TapareaSelect", tapAreaType.id);
        sendAction(page.pageName, context);
    }

    public static void trackVolumeButton(PAGE page, VolumeButton volumeButton) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("usr.Configuration.Volumebutton", volumeButton.id);
        sendAction(page.pageName, context);
    }

    public static void trackFavoriteDownload(PAGE page, FavoriteDownload favoriteDownload) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("usr.Configuration.Favoritedl", favoriteDownload.id);
        sendAction(page.pageName, context);
    }

    public static void trackStorage(PAGE page, ZaveStoredStorage zaveStoredStorage) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("usr.Configuration.Storage", zaveStoredStorage.id);
        sendAction(page.pageName, context);
    }

    public static void trackDetailLink(PAGE page, DetailLink detailLink) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("cnt.MagazineDetailButtonCT", detailLink.id);
        sendAction(page.pageName, context);
    }

    /**
     * The title is sent as passed; trackRelatedTitles below does the same under its own key.
     */
    public static void trackBackNumber(PAGE page, String title) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("cnt.MagazineDetailBackNumber", title);
        sendAction(page.pageName, context);
    }

    public static void trackRelatedTitles(PAGE page, String title) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("cnt.MagazineDetailRelatedTitles", title);
        sendAction(page.pageName, context);
    }

    public static void trackSortLink(PAGE page, SortLink sortLink) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("cnt.MypageDownloadedSort", sortLink.id);
        sendAction(page.pageName, context);
    }

    public static void trackUserInquiryCategory(PAGE page, UserInquiryCategory userInquiryCategory) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("usr.Interacion.UserInquirySelectCategory", userInquiryCategory.id);
        sendAction(page.pageName, context);
    }

    public static void trackUserInquiryButton(PAGE page, UserInquiryButton userInquiryButton) {
        final HashMap<String, Object> context = buildBaseContext();
        context.put("usr.Interacion.UserInquiryButtonCT", userInquiryButton.id);
        sendAction(page.pageName, context);
    }

    /**
     * The context key is picked from the page. A page without a case here, such as
     * MOBILE_LOGIN_ENTRY_COMPLETE or MOBILE_POINT_CAMPAIGN, keeps the initial empty buttonName as
     * its key. A null page throws NullPointerException at the switch.
     */
    public static void trackMobileButton(PAGE page, MobileButton mobileButton) {
        final HashMap<String, Object> context = buildBaseContext();
        String buttonName = "";
        switch (page) {
            case MOBILE_LOGIN_ENTRY:
                buttonName = "cnt.MobileAndroidLoginEntry";
                break;
            case MOBILE_LOGIN_ENTRY_FAILED:
                buttonName = "cnt.MobileAndroidLoginEntryFailed";
                break;
            case MOBILE_LOGIN_TRIAL_EXPIRED:
                buttonName = "cnt.MobileAndroidLoginTrialExpired";
                break;
            case MOBILE_VIEWER_ENTRY:
                buttonName = "cnt.MobileAndroidViewerEntry";
                break;
            case MOBILE_VIEWER_ENTRY_FAILED:
                buttonName = "cnt.MobileAndroidViewerEntryFailed";
                break;
            case MOBILE_VIEWER_TRIAL_EXPIRED:
                buttonName = "cnt.MobileAndroidViewerTrialExpired";
                break;
        }
        context.put(buttonName, mobileButton.id);
        sendAction(page.pageName, context);
    }

}
