/*
 * Wraps the Repro SDK so the rest of the app reports screens, taps and user-profile values through
 * fixed enum IDs instead of raw strings. setUp must run first: it configures Repro with a key
 * chosen by environment, then registers the stored user ID. Each track method sends one event per
 * call, and the tap methods that take a Title attach its name under "TitleName". ReproProfiles
 * writes user-profile values: favorite categories become eleven 0/1 flags, and favorite titles
 * become a count plus a comma-joined ID list capped at 250 characters. The profile writer and
 * trackFavoriteCategories use the same matcher, hasCategoryName, to decide each category flag.
 */
package jp.co.valvilio.magazine.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.repro.android.Repro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.magazine.model.Bookmark;
import jp.co.valvilio.magazine.model.FavoriteTitle;
import jp.co.valvilio.magazine.model.Title;
import jp.co.valvilio.magazine.model.db.Category;

import org.apache.commons.lang.StringUtils;

import ui.attrs.AppConfig;

public class ReproHelper {

    /**
     * Pairs each category's event property key with the display name that hasCategoryName compares
     * against Category.getCategoryName(). The match is exact, so a name that differs on the
     * Category side turns that flag into 0.
     */
    private enum CategoryType {
        WOMAN_FASHION("Woman_Fashion", "女性ファッション・ビューティー"),
        WOMAN_LIFESTYLE("Woman_Lifestyle", "女性ライフスタイル"),
        MAN_FASHION("Man_Fashion", "男性ファッション"),
        MAN_LIFESTYLE("Man_Lifestyle", "男性ライフスタイル"),
        GOURMET_TRAVEL("Gourmet_Travel", "グルメ・トラベル"),
        HOBBY_ENTERTAINMENT("Hobby_Entertainment", "趣味・娯楽"),
        HOUSEWORK_INTERIOR("Housework_Interior", "家事・インテリア"),
        NEWS_WEEKLY("News_Weekly", "ニュース・週刊誌"),
        BUSINESS_ECONOMICS("Business_Economics", "ビジネス・経済"),
        IT_GAGDET("IT_Gagdet", "IT・ガジェット"),
        SPORTS_OUTDOOR("Sports_Outdoor", "スポーツ・アウトドア");

        /**
         * Key used for the trackFavoriteCategories event properties; the profile keys for the same
         * categories are kept separately in ReproProfiles.ProfileKey.
         */
        public String property;
        public String categoryName;

        CategoryType(String property, String categoryName) {
            this.property = property;
            this.categoryName = categoryName;
        }
    }

    /**
     * Each id is the event name that trackScreen passes unchanged to Repro.track.
     */
    public enum ScreenEvent {
        ENTRY_SCREEN("EntryScreen_"),
        SELECT_FAVORITE_CATEGORY("SelectFavoriteCategory"),
        HOME_LATEST("Home_Latest"),
        HOME_RECOMMENDATION("Home_Recommendation"),
        HOME_FAVORITE_TITLE("Home_FavoriteTitle"),
        HOME_CATEGORY("Home_Category"),
        RANKING("Ranking"),
        MAGAZINE_LIST("MagazineList"),
        MY_PAGE_BOOKMARK("MyPage_Bookmark"),
        MY_PAGE_FAVORITE_TITLE("MyPage_FavoriteTitle"),
        MY_PAGE_DOWNLOADED("MyPage_Downloaded"),
        MY_PAGE_READING_HISTORY("MyPage_ReadingHistory"),
        SEARCH("Search"),
        MAGAZINE_NEWS("MagazineNews"),
        ISSUE_DETAIL("IssueDetail"),
        VIEWER("Viewer"),
        EDIT_FAVORITE_CATEGORY("EditFavoriteCategory");

        public String id;

        ScreenEvent(String id) {
            this.id = id;
        }
    }

    /**
     * Sent by trackTapIssue together with a "TitleName" property.
     */
    public enum TapIssueEvent {
        TAP_ISSUE_VIA_LATEST("Tap_Issue_Via_Latest"),
        TAP_ISSUE_VIA_RECOMMENDATION("Tap_Issue_Via_Recommendation"),
        TAP_ISSUE_VIA_HOME_FAVORITE("Tap_Issue_Via_HomeFavorite"),
        TAP_ISSUE_VIA_HOME_CATEGORY("Tap_Issue_Via_HomeCategory"),
        TAP_ISSUE_VIA_RANKING("Tap_Issue_Via_Ranking"),
        TAP_ISSUE_VIA_MAGAZINE_LIST("Tap_Issue_Via_MagazineList"),
        TAP_ISSUE_VIA_BOOKMARK("Tap_Issue_Via_Bookmark"),
        TAP_ISSUE_VIA_FAVORITE_TITLE("Tap_Issue_Via_FavoriteTitle"),
        TAP_ISSUE_VIA_DOWNLOADED("Tap_Issue_Via_Downloaded"),
        TAP_ISSUE_VIA_READING_HISTORY("Tap_Issue_Via_ReadingHistory"),
        TAP_ISSUE_VIA_SEARCH("Tap_Issue_Via_Search");

        public String id;

        TapIssueEvent(String id) {
            this.id = id;
        }
    }

    /**
     * Sent by trackLongTapIssue together with a "TitleName" property.
     */
    public enum LongTapIssueEvent {
        LONG_TAP_ISSUE_VIA_LATEST("LongTap_Issue_Via_Latest"),
        LONG_TAP_ISSUE_VIA_RECOMMENDATION("LongTap_Issue_Via_Recommendation"),
        LONG_TAP_ISSUE_VIA_HOME_FAVORITE("LongTap_Issue_Via_HomeFavorite"),
        LONG_TAP_ISSUE_VIA_HOME_CATEGORY("LongTap_Issue_Via_HomeCategory");

        public String id;

        LongTapIssueEvent(String id) {
            this.id = id;
        }
    }

    /**
     * trackFavoriteTitle sends these with a title name, while trackFavoriteCategories sends them
     * with one 0/1 property per category, as with TAP_CONFIRM_FAVORITE_CATEGORY.
     */
    public enum TapFavoriteEvent {
        TAP_CONFIRM_FAVORITE_CATEGORY("Tap_Confirm_Favorite_Category"),
        TAP_FAVORITE_VIA_MAGAZINE_LIST("Tap_Favorite_Via_MagazineList"),
        TAP_FAVORITE_VIA_ISSUE_DETAIL("Tap_Favorite_Via_IssueDetail"),
        TAP_FAVORITE_VIA_VIEWER("Tap_Favorite_Via_Viewer");

        public String id;

        TapFavoriteEvent(String id) {
            this.id = id;
        }
    }

    /**
     * Sent by trackTapDescription together with a "TitleName" property.
     */
    public enum TapDescriptionEvent {
        TAP_DESCRIPTION_VIA_RANKING("Tap_Description_Via_Ranking"),
        TAP_DESCRIPTION_VIA_MAGAZINE_LIST("Tap_Description_Via_MagazineList"),
        TAP_DESCRIPTION_VIA_FAVORITE_TITLE("Tap_Description_Via_FavoriteTitle"),
        TAP_DESCRIPTION_VIA_DOWNLOADED("Tap_Description_Via_Downloaded"),
        TAP_DESCRIPTION_VIA_READING_HISTORY("Tap_Description_Via_ReadingHistory"),
        TAP_DESCRIPTION_VIA_SEARCH("Tap_Description_Via_Search");

        public String id;

        TapDescriptionEvent(String id) {
            this.id = id;
        }
    }

    /**
     * Sent by trackTapTrash with no properties.
     */
    public enum TapTrashEvent {
        TAP_TRASH_VIA_READING_HISTORY("Tap_Trash_Via_ReadingHistory"),
        TAP_TRASH_VIA_DOWNLOADED("Tap_Trash_Via_Downloaded"),
        TAP_TRASH_VIA_BOOKMARK("Tap_Trash_Via_Bookmark"),
        TAP_TRASH_VIA_FAVORITE_TITLE("Tap_Trash_Via_FavoriteTitle");

        public String id;

        TapTrashEvent(String id) {
            this.id = id;
        }
    }

    /**
     * Sent by trackTapOther with no properties.
     */
    public enum TapOtherEvent {
        TAP_ISSUE_NEWS("Tap_Issue_News"),
        TAP_BACK_NUMBERS("Tap_BackNumbers"),
        TAP_RELATED_ISSUES("Tap_RelatedIssues"),
        TAP_BOOKMARK("Tap_Bookmark");

        public String id;

        TapOtherEvent(String id) {
            this.id = id;
        }
    }

    /**
     * Returns 1 if any category's name equals categoryName and 0 otherwise. It returns an int so
     * the value can go straight into Repro int profiles and event property maps. Duplicate matches
     * still yield 1. A null list throws NullPointerException in the for-each, and so does a
     * category whose name is null.
     */
    private static int hasCategoryName(List<Category> categories, String categoryName) {
        for (Category cat : categories) {
            if (cat.getCategoryName().equals(categoryName)) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Groups the user-profile writers. Each method sets the named profile values from the state
     * passed in, so callers pass the full current state rather than a change.
     */
    public static class ReproProfiles {

        /**
         * Profile attribute names in Repro; these differ from the CategoryType.property event
         * keys, even for the same category.
         */
        private enum ProfileKey {
            FAVORITE_CATEGORY_WOMAN_FASHION("Favorite_Category_Woman_Fashion"),
            FAVORITE_CATEGORY_WOMAN_LIFESTYLE("Favorite_Category_Woman_Lifestyle"),
            FAVORITE_CATEGORY_MAN_FASHION("Favorite_Category_Man_Fashion"),
            FAVORITE_CATEGORY_MAN_LIFESTYLE("Favorite_Category_Man_Lifestyle"),
            FAVORITE_CATEGORY_GOURMET_TRAVEL("Favorite_Category_Gourmet_Travel"),
            FAVORITE_CATEGORY_HOBBY_ENTERTAINMENT("Favorite_Category_Hobby_Entertainment"),
            FAVORITE_CATEGORY_HOUSEWORK_INTERIOR("Favorite_Category_Housework_Interior"),
            FAVORITE_CATEGORY_NEWS_WEEKLY("Favorite_Category_News_Weekly"),
            FAVORITE_CATEGORY_BUSINESS_ECONOMICS("Favorite_Category_Business_Economics"),
            FAVORITE_CATEGORY_IT_GAGDET("Favorite_Category_IT_Gagdet"),
            FAVORITE_CATEGORY_SPORTS_OUTDOOR("Favorite_Category_Sports_Outdoor"),
            MYPAGE_FAVORITETITLE("MyPage_FavoriteTitle"),
            MYPAGE_FAVORITETITLE_ID_LIST("MyPage_FavoriteTitle_ID_List"),
            MYPAGE_BOOKMARK("MyPage_Bookmark"),
            TAP_SETTING_AUTODOWNLOAD("Setting_AutoDownload"),
            TAP_MYPAGE_VIEWFULLDOWNLOADED("MyPage_ViewFullDownloaded"),
            /**
             * Holds only the first character of the user ID, written by setUserId.
             */
            RECORD_EASY_ID("user_id_prefix"),
            PUSH_SETTING_STATE("push_enabled");

            public String profileKey;

            ProfileKey(String profileKey) {
                this.profileKey = profileKey;
            }
        }

        /**
         * Writes all eleven category flags on every call, so a category missing from the list is
         * set back to 0. For example, a list holding only the women's fashion name sets that key
         * to 1 and the other ten keys to 0.
         */
        public static void setFavoriteCategories(final List<Category> categories) {
            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_WOMAN_FASHION.profileKey,
                    hasCategoryName(categories, CategoryType.WOMAN_FASHION.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_WOMAN_LIFESTYLE.profileKey,
                    hasCategoryName(categories, CategoryType.WOMAN_LIFESTYLE.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_MAN_FASHION.profileKey,
                    hasCategoryName(categories, CategoryType.MAN_FASHION.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_MAN_LIFESTYLE.profileKey,
                    hasCategoryName(categories, CategoryType.MAN_LIFESTYLE.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_GOURMET_TRAVEL.profileKey,
                    hasCategoryName(categories, CategoryType.GOURMET_TRAVEL.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_HOBBY_ENTERTAINMENT.profileKey,
                    hasCategoryName(categories, CategoryType.HOBBY_ENTERTAINMENT.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_HOUSEWORK_INTERIOR.profileKey,
                    hasCategoryName(categories, CategoryType.HOUSEWORK_INTERIOR.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_NEWS_WEEKLY.profileKey,
                    hasCategoryName(categories, CategoryType.NEWS_WEEKLY.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_BUSINESS_ECONOMICS.profileKey,
                    hasCategoryName(categories, CategoryType.BUSINESS_ECONOMICS.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_IT_GAGDET.profileKey,
                    hasCategoryName(categories, CategoryType.IT_GAGDET.categoryName));

            Repro.setIntUserProfile(ProfileKey.FAVORITE_CATEGORY_SPORTS_OUTDOOR.profileKey,
                    hasCategoryName(categories, CategoryType.SPORTS_OUTDOOR.categoryName));
        }

        /**
         * A null list is ignored and leaves the earlier profile values in place, whereas an empty
         * list sets the count to 0.
         */
        public static void sendFavoriteTitles(final List<FavoriteTitle> favoriteTitles) {
            if (favoriteTitles == null) {
                return;
            }
            // Orders the list before truncation, so the cut keeps the titles that come first by
            // registration date.
            FavoriteTitle.sortByRegisteredDate(favoriteTitles);

            // 250文字までしか送信しない
            List<String> fTitles = new ArrayList<>();
            // Running length of the joined string, counting one comma per ID including the last,
            // so the sent string is at most 249 characters. Worked example: 5-character IDs cost 6
            // each, so 41 fit (246); the 42nd would make 252 and ends the loop, and the 41 IDs are
            // sent as 245 characters.
            int totalSize = 0;
            for (FavoriteTitle fTitle : favoriteTitles) {
                // Each favorite's ID is read through its issue, so getIssue() and getTitle() must
                // both be non-null here.
                String id = fTitle.getIssue().getTitle().getId();
                // カンマ分も1文字とする
                totalSize += +id.length() + 1;
                if (totalSize > 250) {
                    // Stops at the first ID that overflows, even if a later, shorter ID would
                    // still fit.
                    break;
                }
                fTitles.add(id);
            }
            AppLogger.instance.debug("Favorite Profiler sends up to 250 characters :  " + fTitles + " and Size  : " + fTitles.size());
            // The count sent is the truncated count, not favoriteTitles.size().
            setFavoriteTitleIds(fTitles);
        }

        /**
         * Package-private; writes the list size and the comma-joined IDs as two separate profile
         * values, so both always describe the same truncated list.
         */
        static void setFavoriteTitleIds(List<String> favoriteTitleArray) {
            Repro.setIntUserProfile(ProfileKey.MYPAGE_FAVORITETITLE.profileKey, favoriteTitleArray.size());
            Repro.setStringUserProfile(ProfileKey.MYPAGE_FAVORITETITLE_ID_LIST.profileKey, TextUtils.join(",", favoriteTitleArray));
        }

        /**
         * true maps to 1 and false to 0; a null flag throws NullPointerException when unboxed.
         */
        public static void setViewFullDownloaded(Boolean flag) {
            Repro.setIntUserProfile(ProfileKey.TAP_MYPAGE_VIEWFULLDOWNLOADED.profileKey, flag ? 1 : 0);
        }

        /**
         * A null list is reported as 0 bookmarks rather than throwing.
         */
        public static void setBookmarkCount(List<Bookmark> bookmarks) {
            Repro.setIntUserProfile(ProfileKey.MYPAGE_BOOKMARK.profileKey, bookmarks != null ? bookmarks.size() : 0);
        }

        /**
         * The value is passed through unchanged under the "push_enabled" key; no range is enforced
         * here.
         */
        public static void setPushSettingState(int value) {
            Repro.setIntUserProfile(ProfileKey.PUSH_SETTING_STATE.profileKey, value);
        }

        /**
         * Uses the same 1/0 mapping and the same null unboxing behaviour as setViewFullDownloaded.
         */
        public static void setAutoDownload(Boolean flag) {
            Repro.setIntUserProfile(ProfileKey.TAP_SETTING_AUTODOWNLOAD.profileKey, flag ? 1 : 0);
        }
    }

    /**
     * Must run before any other method here, since they all call Repro, which this configures with
     * the application instance.
     */
    public static void setUp(Application instance) {
        // Turns off in-app messages on foreground transitions before setup; enableInAppMessages
        // turns them back on for a given activity.
        Repro.disableInAppMessagesOnForegroundTransition();

        String appKey;
        // Chooses one of two app keys by AppConfig's production flag, so production and other
        // builds report under different keys.
        if (AppConfig.getInstance().isProduction()) {
            appKey = "REPRO_APP_TOKEN_PRIMARY";
        } else {
            appKey = "REPRO_APP_TOKEN_SECONDARY";
        }
        Repro.setup(instance, appKey);
        // Log.ASSERT is the highest Android log priority, so the SDK's lower-priority messages are
        // not logged.
        Repro.setLogLevel(Log.ASSERT);
        // Reads the stored user ID from SharedPrefUtil. The call comes after Repro.setup because
        // setUserId also writes a profile value.
        setUserId(SharedPrefUtil.STRING_KEY.USER_EASY_ID.get());
    }

    /**
     * Sets the Repro user ID and records its first character as a profile value. Commons-lang
     * substring returns null for a null ID instead of throwing.
     */
    static void setUserId(String easyId) {
        Repro.setUserID(easyId);
        Repro.setStringUserProfile(ReproProfiles.ProfileKey.RECORD_EASY_ID.profileKey, StringUtils.substring(easyId, 0, 1));
    }

    public static void enablePushNotification() {
        Repro.enablePushNotification();
    }

    public static void enableInAppMessages(Activity activity) {
        Repro.enableInAppMessagesOnForegroundTransition(activity);
    }


    /**
     * Delegates to Repro with the push data map; markPushReceived passes the same kind of map to
     * record it as received.
     */
    public static boolean isPushAlreadyReceived(Context context, Map<String, String> data) {
        return Repro.isAlreadyReceivedPushNotification(context, data);
    }

    public static void markPushReceived(Context context, Map<String, String> data) {
        Repro.markPushNotificationReceived(context, data);
    }

    public static void trackScreen(final ScreenEvent screenEvent) {
        Repro.track(screenEvent.id);
    }

    /**
     * Takes any event name, for events that have no enum constant here.
     */
    public static void trackEvent(final String event) {
        Repro.track(event);
    }

    public static void trackPushOpened(String event) {
        Repro.trackNotificationOpened(event);
    }

    /**
     * Tracks a fixed "LoginScreen" name, which has no ScreenEvent constant.
     */
    public static void trackLoginScreen() {
        Repro.track("LoginScreen");
    }

    public static void trackTapTrash(final TapTrashEvent event) {
        Repro.track(event.id);
    }

    public static void trackTapOther(final TapOtherEvent event) {
        Repro.track(event.id);
    }

    /**
     * The properties map is an anonymous HashMap subclass filled in its initializer block.
     * titleNameOf stops a null title from throwing.
     */
    public static void trackTapIssue(final TapIssueEvent event, final Title title) {
        Repro.track(event.id, new HashMap<String, Object>() {
            {
                put("TitleName", titleNameOf(title));
            }
        });
    }

    public static void trackTapDescription(final TapDescriptionEvent event, final Title title) {
        Repro.track(event.id, new HashMap<String, Object>() {
            {
                put("TitleName", titleNameOf(title));
            }
        });
    }

    public static void trackLongTapIssue(final LongTapIssueEvent event, final Title title) {
        Repro.track(event.id, new HashMap<String, Object>() {
            {
                put("TitleName", titleNameOf(title));
            }
        });
    }

    public static void trackFavoriteTitle(final TapFavoriteEvent event, final Title title) {
        Repro.track(event.id, new HashMap<String, Object>() {
            {
                put("TitleName", titleNameOf(title));
            }
        });
    }

    /**
     * Sends one property per category, 1 if chosen and 0 if not, using the CategoryType.property
     * keys rather than the profile keys. The categories list must be non-null.
     */
    public static void trackFavoriteCategories(final TapFavoriteEvent event, final List<Category> categories) {
        Repro.track(event.id, new HashMap<String, Object>() {
            {
                // catType is reassigned for each of the eleven categories, so each put reads the
                // same way.
                CategoryType catType = CategoryType.WOMAN_FASHION;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.WOMAN_LIFESTYLE;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.MAN_FASHION;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.MAN_LIFESTYLE;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.GOURMET_TRAVEL;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.HOBBY_ENTERTAINMENT;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.HOUSEWORK_INTERIOR;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.NEWS_WEEKLY;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.BUSINESS_ECONOMICS;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.IT_GAGDET;
                put(catType.property, hasCategoryName(categories, catType.categoryName));

                catType = CategoryType.SPORTS_OUTDOOR;
                put(catType.property, hasCategoryName(categories, catType.categoryName));
            }
        });
    }

    /**
     * Returns the title's name, or an empty string when title is null; a non-null title with a
     * null name passes that null through.
     */
    private static String titleNameOf(Title title) {
        String titleName = "";
        if (title != null)
            titleName = title.getName();
        return titleName;
    }
}
