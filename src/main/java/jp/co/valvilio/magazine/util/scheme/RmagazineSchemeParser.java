/*
 * Maps "rmagazine" scheme links to screen matches by host. The "issue" and "issuedetail" hosts
 * match on host alone, while every other host must also have the exact path "/v1" through
 * matchesHostPath. Each branch then picks a UriParamExtractor builder for its bundle, or
 * parseWithParams to store just the raw URI; a wrong scheme, unknown host or other path returns
 * null.
 */
package jp.co.valvilio.magazine.util.scheme;

import android.net.Uri;

public class RmagazineSchemeParser {

    public static SchemeHandler.SchemeMatch parse(Uri uri) {
        if (!uri.getScheme().equals("rmagazine")) {
            return null;
        }

        else if (uri.getHost().equals("issue")) {
            SchemeHandler.ParameterBundle params = UriParamExtractor.buildIssueParams(uri);
            return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_VIEWER, params);

        } else if (uri.getHost().equals("issuedetail")) {
            // Also host-only; reads the "id" and "titleId" query parameters.
            SchemeHandler.ParameterBundle params = UriParamExtractor.buildIssueDetailParams(uri);
            return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_ISSUE_DETAIL, params);

        } else if (matchesHostPath("openguide", uri)) {
            // Branches using parseWithParams pass only the whole URI string, leaving any query
            // reading to whoever consumes the match.
            return parseWithParams(SchemeHandler.SchemeType.OPEN_GUIDE, uri);

        } else if (matchesHostPath("opensetting", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_SETTING, uri);

        } else if (matchesHostPath("opendownloaded", uri)) {
            // Host name and type differ here: "opendownloaded" gives OPEN_CACHE_MANAGEMENT.
            return parseWithParams(SchemeHandler.SchemeType.OPEN_CACHE_MANAGEMENT, uri);

        } else if (matchesHostPath("openrecommend", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_RECOMMENDATION, uri);

        } else if (matchesHostPath("opennews", uri)) {
            SchemeHandler.ParameterBundle params = UriParamExtractor.buildPathParams(uri);
            return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_NEWS, params);

        } else if (matchesHostPath("openhomefavorite", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_HOME_FAVORITE, uri);

        } else if (matchesHostPath("openpageranking", uri)) {
            SchemeHandler.ParameterBundle params = UriParamExtractor.buildPageRankingParams(uri);
            return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_PAGE_RANKING, params);

        } else if (matchesHostPath("opendisplayall", uri)) {
            SchemeHandler.ParameterBundle params = UriParamExtractor.buildShowAllParams(uri);
            return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_DISPLAY_ALL, params);

        } else if (matchesHostPath("openmagazinelist", uri)) {
            SchemeHandler.ParameterBundle params = UriParamExtractor.buildMagazineListParams(uri);
            return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_MAGAZINE_LIST, params);

        } else if (matchesHostPath("openreadinghistory", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_READING_HISTORY, uri);

        } else if (matchesHostPath("openbookmark", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_BOOKMARK, uri);

        } else if (matchesHostPath("openmypagefavorite", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_MYPAGE_FAVORITE, uri);

        } else if (matchesHostPath("opensearch", uri)) {
            // The "opensearch" host carries "keyword" and "tab" as SEARCH_KEYWORD and SEARCH_TAB.
            SchemeHandler.ParameterBundle params = UriParamExtractor.buildSearchParams(uri);
            return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_SEARCH_HOST, params);

        } else if (matchesHostPath("openmenu", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_MENU, uri);

        } else if (matchesHostPath("openselectcategory", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_SELECT_CATEGORY, uri);

        } else if (matchesHostPath("openpushsetting", uri)) {
            return parseWithParams(SchemeHandler.SchemeType.OPEN_PUSH_SETTING, uri);

        } else if (matchesHostPath("openfaq", uri)){
            return parseWithParams(SchemeHandler.SchemeType.OPEN_FAQ, uri);

        } else if (matchesHostPath("openfeedback", uri)){
            return parseWithParams(SchemeHandler.SchemeType.OPEN_FEEDBACK, uri);

        } else if (matchesHostPath("opendeviceinfo", uri)){
            return parseWithParams(SchemeHandler.SchemeType.OPEN_DEVICE_INFO, uri);

        } else if (matchesHostPath("opentermsofuse", uri)){
            return parseWithParams(SchemeHandler.SchemeType.OPEN_TERMS_OF_USE, uri);

        } else if (matchesHostPath("openprivacy", uri)){
            return parseWithParams(SchemeHandler.SchemeType.OPEN_PRIVACY, uri);

        } else if (matchesHostPath("openb2blogin", uri)){
            return parseWithParams(SchemeHandler.SchemeType.OPEN_B2BLOGIN, uri);

        }
        // Hosts are compared exactly and each appears once, so branch order never changes the
        // result; a path such as "/v1/" or "/v2" on any host but the two issue hosts also ends
        // here.
        return null;
    }

    /**
     * Builds a match whose bundle holds only URI, the full string form of uri.
     */
    private static SchemeHandler.SchemeMatch parseWithParams(SchemeHandler.SchemeType type, Uri uri) {
        return new SchemeHandler.SchemeMatch(type, UriParamExtractor.buildUriParams(uri));
    }

    /**
     * Both checks use case-sensitive equals, so "OpenGuide" or "/V1" do not match.
     */
    private static boolean matchesHostPath(String uriHost, Uri uri) {
        return uri.getHost().equals(uriHost) && uri.getPath().equals("/v1");
    }
}
