/*
 * Routes deep links: matchUri tries the https, rmagazine and market parsers in that order and
 * returns the first non-null SchemeMatch, which pairs a SchemeType with a ParameterBundle of
 * string values. A URI can also be kept in shared preferences as a pending string, then read back
 * as a parsed Uri or cleared.
 */
package jp.co.valvilio.magazine.util.scheme;

import android.net.Uri;

import java.util.HashMap;

import jp.co.valvilio.magazine.util.SharedPrefUtil;

public class SchemeHandler {

    /**
     * Immutable result of a successful parse; parsers return null rather than a match when nothing
     * fits.
     */
    public static class SchemeMatch {
        private final SchemeType type;
        private final ParameterBundle parameters;

        public SchemeMatch(SchemeType type, ParameterBundle parameters) {
            this.type = type;
            this.parameters = parameters;
        }

        public ParameterBundle getParameters() {
            return parameters;
        }

        public SchemeType getType() {
            return type;
        }
    }

    public static class ParameterBundle {
        /**
         * Keyed by enum constant name, so each ParameterType holds one value; a second put
         * replaces the first, and null values are stored as given.
         */
        private final HashMap<String, String> values = new HashMap<>();

        /**
         * Returns null both when the key was never put and when null was put, such as ISSUE_ID for
         * a link with no "id" query.
         */
        public String get(ParameterType parameterType) {
            return values.get(parameterType.name());
        }

        /**
         * Returns this so builders can chain puts.
         */
        public ParameterBundle put(ParameterType parameterType, String value) {
            values.put(parameterType.name(), value);
            return this;
        }
    }

    public enum ParameterType {
        ISSUE_ID,
        TITLE_ID,
        ANCHOR_LOCATION,
        URI,
        PATH,
        ID,
        SORT,
        SEARCH_KEYWORD,
        SEARCH_TAB,
        P_SHOW_ALL_ID,
        P_SHOW_ALL_TITLE,
        P_SHOW_ALL_PS,
    }

    public enum SchemeType {
        OPEN_VIEWER,
        OPEN_APP,
        OPEN_NEWS,

        OPEN_ISSUE_DETAIL,
        OPEN_PLAY_STORE,
        OPEN_GUIDE,
        OPEN_SETTING,
        OPEN_CACHE_MANAGEMENT,
        OPEN_RANKING,
        OPEN_RECOMMENDATION,
        OPEN_HOME_FAVORITE,
        OPEN_DISPLAY_ALL,
        OPEN_PAGE_RANKING,
        OPEN_MAGAZINE_LIST,
        OPEN_READING_HISTORY,
        OPEN_BOOKMARK,
        OPEN_MYPAGE_FAVORITE,
        OPEN_SEARCH_HOST,
        OPEN_MENU,
        OPEN_SELECT_CATEGORY,
        OPEN_PUSH_SETTING,
        OPEN_FAQ,
        OPEN_FEEDBACK,
        OPEN_DEVICE_INFO,
        OPEN_TERMS_OF_USE,
        OPEN_PRIVACY,
        OPEN_B2BLOGIN,
    }

    public static Uri getPendingUri() {
        String uriString = SharedPrefUtil.STRING_KEY.PENDING_URI.get();
        if (uriString == null) {
            return null;
        }
        return Uri.parse(uriString);
    }

    /**
     * If all three parsers return null, so does this, since the market parser's result is returned
     * as is.
     */
    public static SchemeMatch matchUri(Uri uri) {
        SchemeMatch match;
        if ((match=HttpsSchemeParser.parse(uri)) != null) {
            return match;
        }

        if ((match=RmagazineSchemeParser.parse(uri)) != null) {
            return match;
        }

        return MarketSchemeParser.parse(uri);
    }

    public static void setPendingUri(Uri uri) {
        // A null uri clears the stored value instead of saving it.
        if (uri != null) {
            SharedPrefUtil.STRING_KEY.PENDING_URI.set(uri.toString());
        } else {
            SharedPrefUtil.STRING_KEY.PENDING_URI.clear();
        }
    }

    public static void clearPendingUri() {
        SharedPrefUtil.STRING_KEY.PENDING_URI.clear();
    }
}
