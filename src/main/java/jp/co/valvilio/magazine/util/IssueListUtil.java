/*
 * Converts kiosk-library issues and titles into the app's Issue and Title models, and turns
 * integer request flags into names for logging or into a LoadStatus. Issue conversion filters
 * through LoginManager: while a B2B user is logged in, only issues whose "b2b" metadata is true
 * survive. Null input lists come back as null rather than empty, and null elements are skipped.
 */
package jp.co.valvilio.magazine.util;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.Title;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;

public class IssueListUtil {
    /**
     * Builds a readable list of the flag names set in the given value
     */
    public static String flagsToString(int flags) {
        // Each matching check appends its name and a space; flags 3 give "NO_LIMIT NO_OFFSET
        // FLAG_CACHE FLAG_WEBSERVICE REQUEST_DEFAULT " with the trailing space, and 0 gives an
        // empty string.
        String flagString = "";
        if (hasFlag(flags, -1)) {
            flagString += "NO_LIMIT ";
        }

        if (hasFlag(flags, -1)) {
            flagString += "NO_OFFSET ";
        }
        if (hasFlag(flags, 1)) {
            flagString += "FLAG_CACHE ";
        }
        if (hasFlag(flags, 2)) {
            flagString += "FLAG_WEBSERVICE ";
        }
        if (hasFlag(flags, 256)) {
            flagString += "FLAG_OPTION_IGNORE_NULL_CACHE ";
        }
        if (hasFlag(flags, 512)) {
            flagString += "FLAG_OPTION_BIND ";
        }
        if (hasFlag(flags, 1024)) {
            flagString += "FLAG_OPTION_CLEAR_DIFFERENCES ";
        }
        if (hasFlag(flags, 2048)) {
            flagString += "FLAG_OPTION_IGNORE_OUTDATED_CACHE ";
        }
        if (hasFlag(flags, 4096)) {
            flagString += "FLAG_OPTION_FORCE_WEBSERVICE ";
        }
        if (hasFlag(flags, 8192)) {
            flagString += "FLAG_OPTION_IGNORE_DATABASE ";
        }
        // A mask of several bits matches when any one is set: 259 covers bits 1, 2 and 256, so
        // flags 1 alone also adds this name.
        if (hasFlag(flags, 259)) {
            flagString += "REQUEST_DEFAULT ";
        }
        if (hasFlag(flags, 65536)) {
            flagString += "FLAG_MORE_CALLS ";
        }
        if (hasFlag(flags, 131072)) {
            flagString += "FLAG_MORE_TO_LOAD ";
        }
        return flagString;
    }

    public static LoadStatus toRequestOptions(int flags) {
        // Only bits 1, 2 and 65536 are read; flags 65539 turn on cache, web service and more
        // calls, while the option bits are ignored.
        final LoadStatus.Builder builder = new LoadStatus.Builder();
        if (hasFlag(flags, 1)) {
            builder.fromCache();
        }
        if (hasFlag(flags, 2)) {
            builder.fromWebService();
        }
        if (hasFlag(flags, 65536)) {
            builder.setMoreCalls(true);
        }
        return builder.build();
    }

    public static boolean isB2b(IssueKiosk issue){
        boolean isB2b = false;
        // A missing "b2b" entry counts as false; a present value is unboxed as a Boolean, so a
        // value of any other type throws ClassCastException.
        Object b2b = issue.getMetaDatas().get("b2b");
        if(b2b != null){
            isB2b = (boolean) b2b;
        }
        return isB2b;
    }

    /**
     * Returns null when a B2B user is logged in and the issue is not a B2B issue
     */
    public static Issue toVisibleIssue(IssueKiosk iIssue) {
        Issue issue = null;
        // Null input gives null; the Issue is built first and dropped if the B2B filter rejects
        // it.
        if (iIssue != null) {
            issue = new Issue(iIssue);
            final LoginManager loginManager = LoginManager.getInstance();
            if (loginManager.isB2bLoggedIn() && !isB2b(iIssue)) {
                issue = null;
            }
        }
        return issue;
    }

    public static List<Issue> toIssueList(List<IssueKiosk> iIssueList) {
        final List<Issue> issueList;

        // A null list yields null, not an empty list, so callers must still check for null.
        if (null != iIssueList) {
            issueList = new ArrayList<Issue>();
            for (final IssueKiosk iIssue : iIssueList) {
                if (iIssue != null) {
                    final Issue issue = new Issue(iIssue);
                    LoginManager loginManager = LoginManager.getInstance();
                    // While a B2B user is logged in only issues flagged b2b are kept; otherwise
                    // every non-null issue passes.
                    if (loginManager.isB2bLoggedIn()) {
                        if (isB2b(iIssue)) {
                            issueList.add(issue);
                        }
                    } else {
                        issueList.add(issue);
                    }
                }
            }

        } else {
            issueList = null;
        }
        return issueList;
    }

    public static List<Title> toTitleList(List<com.ralvavan.dp.kioskkit.model.Title> iTitleList) {
        final List<Title> titleList;

        if (null != iTitleList) {
            titleList = new ArrayList<Title>();
            for (final com.ralvavan.dp.kioskkit.model.Title iTitle : iTitleList) {
                if (iTitle != null) {
                    // Only id and name are carried over into the app Title.
                    final Title title = new Title(iTitle.getId(), iTitle.getName());
                    titleList.add(title);
                }
            }

        } else {
            titleList = null;
        }
        return titleList;
    }

    private static boolean hasFlag(int flags, int flagToCheck) {
        // Tests for any overlap with the mask: hasFlag(2050, 2) is true because 2050 & 2 = 2.
        return (flags & flagToCheck) > 0;
    }
}
