/*
 * Builds ParameterBundles from a Uri's query string for the scheme parsers. Small getters each
 * read one query parameter, and each build method puts a fixed set of them under ParameterType
 * keys, chaining put on a fresh bundle. Apart from getAnchorLocation, which reduces the "location"
 * value to one segment, values are copied as read, so a missing parameter becomes a null entry.
 */
package jp.co.valvilio.magazine.util.scheme;

import android.net.Uri;

import jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterBundle;

import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.ANCHOR_LOCATION;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.ID;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.ISSUE_ID;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.PATH;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.P_SHOW_ALL_ID;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.P_SHOW_ALL_PS;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.P_SHOW_ALL_TITLE;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.SEARCH_KEYWORD;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.SEARCH_TAB;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.SORT;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.TITLE_ID;
import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType.URI;

public class UriParamExtractor {

    /**
     * getId, getIssueId and getShowAllId all read the same "id" parameter; Uri.getQueryParameter
     * returns the decoded first value for the key, or null if absent.
     */
    private static String getId(Uri uri) {
        return uri.getQueryParameter("id");
    }

    private static String getIssueId(Uri uri) {
        return uri.getQueryParameter("id");
    }

    private static String getPath(Uri uri) {
        return uri.getQueryParameter("path");
    }

    private static String getKeyword(Uri uri) {
        return uri.getQueryParameter("keyword");
    }

    private static String getTab(Uri uri) {
        return uri.getQueryParameter("tab");
    }

    private static String getSort(Uri uri) {
        return uri.getQueryParameter("sort");
    }

    private static String getShowAllId(Uri uri) {
        return uri.getQueryParameter("id");
    }

    private static String getPs(Uri uri) {
        return uri.getQueryParameter("ps");
    }

    private static String getTitle(Uri uri) {
        return uri.getQueryParameter("title");
    }

    private static String getTitleId(Uri uri) {
        return uri.getQueryParameter("titleId");
    }

    // Second "/"-separated segment of the "location" query parameter, or "" if absent.
    private static String getAnchorLocation(Uri uri) {
        String location = uri.getQueryParameter("location");
        if (location != null) {
            // split drops trailing empty strings: "a/b/c" gives "b" and "/b" gives "b", while "a/"
            // or "ab" give one part and fall through to "".
            String[] parts = location.split("/");
            if (parts.length > 1) {
                return parts[1];
            }
        }
        // An absent or single-segment location yields "", never null, unlike the other getters.
        return "";
    }

    /**
     * The only public builder, used by both parsers that pass the URI through unchanged.
     */
    public static ParameterBundle buildUriParams(Uri uri) {
        return new ParameterBundle()
                .put(URI, uri.toString());
    }

    /**
     * Issue id comes from "id"; the anchor is "" when location is missing.
     */
    static ParameterBundle buildIssueParams(Uri uri) {
        return new ParameterBundle()
                .put(ISSUE_ID, getIssueId(uri))
                .put(ANCHOR_LOCATION, getAnchorLocation(uri));
    }

    static ParameterBundle buildIssueDetailParams(Uri uri) {
        return new ParameterBundle()
                .put(ISSUE_ID, getIssueId(uri))
                .put(TITLE_ID, getTitleId(uri));
    }

    /**
     * Reads "id", "title" and "ps" into the three P_SHOW_ALL keys.
     */
    static ParameterBundle buildShowAllParams(Uri uri) {
        return new ParameterBundle()
                .put(P_SHOW_ALL_ID, getShowAllId(uri))
                .put(P_SHOW_ALL_TITLE, getTitle(uri))
                .put(P_SHOW_ALL_PS, getPs(uri));
    }

    /**
     * Shares the ID key and "id" parameter with buildPageRankingParams, adding "sort".
     */
    static ParameterBundle buildMagazineListParams(Uri uri) {
        return new ParameterBundle()
                .put(ID, getId(uri))
                .put(SORT, getSort(uri));
    }

    static ParameterBundle buildSearchParams(Uri uri) {
        return new ParameterBundle()
                .put(SEARCH_KEYWORD, getKeyword(uri))
                .put(SEARCH_TAB, getTab(uri));
    }

    static ParameterBundle buildPathParams(Uri uri) {
        return new ParameterBundle()
                .put(PATH, getPath(uri));
    }

    /**
     * Only the "id" parameter; a URI without it gives an ID entry of null.
     */
    static ParameterBundle buildPageRankingParams(Uri uri) {
        return new ParameterBundle()
                .put(ID, getId(uri));
    }
}
