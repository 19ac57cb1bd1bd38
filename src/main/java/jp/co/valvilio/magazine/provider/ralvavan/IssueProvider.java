/*
 * Singleton front for loading issues. Most methods pass their arguments straight to IssueLoader.
 * The title-based methods first load titles through TitleResultHandler, then load issues for the
 * returned title ids through one of three private callbacks that differ only in the IssueLoader
 * method they use. The dispatch methods turn kiosk results into an issue list, a single issue or a
 * single kiosk, and send it with request options and an exception to a DataDispatcher.
 * getSortedIssues chains category, ranking and issue loads and returns the issues in ranking
 * order.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.home.CategoriesProvider;
import app.home.RankingProvider;
import app.cyneza.CyneZaManager;
import app.issue.IssueManager;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.Title;
import jp.co.valvilio.magazine.provider.DataDispatcher;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.IssueListUtil;

public class IssueProvider {

    private static IssueProvider instance;


    /**
     * Reorders issues to follow orderList. Ids with no issue are skipped, issues whose id is not
     * in orderList are dropped, and when two issues share an id the later one wins. For example,
     * items [b, a] with order [a, c, b] give [a, b]. A null items list gives an empty list.
     */
    private List<Issue> sortIssuesByIds(List<Issue> items, List<String> orderList) {
        Map<String, Issue> map = new HashMap<>();

        if (items != null) {
            for (Issue issue : items) {
                map.put(issue.getId(), issue);
            }
        }

        List<Issue> sortedItems = new ArrayList<Issue>();

        for (String id : orderList) {
            Issue issue = map.get(id);
            if (issue != null) {
                sortedItems.add(issue);
            }
        }
        return sortedItems;

    }

    /**
     * Used by getIssuesForCategory. It passes the title ids and the category key to
     * loadIssuesByCategory.
     */
    private class CategoryTitlesCallback implements LoadListener<List<Title>> {

        private LoadListener<List<Issue>> callback;
        private String key;

        public CategoryTitlesCallback(LoadListener<List<Issue>> callback, String key) {
            this.callback = callback;
            this.key = key;
        }

        @Override
        public void onLoaded(List<Title> titles, LoadStatus status, RemException exception) {

            // An empty title list ends the load; an intermediate status ends it without any callback.
            List<String> titleIds = Title.toIds(titles);
            if (titleIds.isEmpty()) {
                if (status.isLastCall()) {
                    callback.onLoaded(null, LoadStatus.CACHED, exception);
                }
                return;
            }
            // Each nonempty title result starts its own issue load, so with an all-calls strategy
            // the caller may receive several issue results.
            getIssuesForIdsWithKey(titleIds, callback, key);
        }
    }

    /**
     * Used by getIssuesForTitle. Unlike CategoryTitlesCallback, it loads through
     * loadCategoryIssuesLimited.
     */
    private class TitleIdsCallback implements LoadListener<List<Title>> {

        private LoadListener<List<Issue>> callback;
        private String key;

        public TitleIdsCallback(LoadListener<List<Issue>> callback, String key) {
            this.callback = callback;
            this.key = key;
        }

        @Override
        public void onLoaded(List<Title> titles, LoadStatus status, RemException exception) {

            // An empty result is reported to the caller only at the last call of the load.
            List<String> titleIds = Title.toIds(titles);
            if (titleIds.isEmpty()) {
                if (status.isLastCall()) {
                    callback.onLoaded(null, LoadStatus.CACHED, exception);
                }
                return;
            }
            getIssuesForTitleIds(titleIds, callback, key);
        }
    }

    /**
     * Callback with no key, used for all titles, for series and by getAllIssues. It loads issues
     * with loadIssuesForTitles through getIssuesByIds.
     */
    private class AllTitlesCallback implements LoadListener<List<Title>> {

        private LoadListener<List<Issue>> callback;

        public AllTitlesCallback(LoadListener<List<Issue>> callback) {
            this.callback = callback;
        }

        @Override
        public void onLoaded(List<Title> titles, LoadStatus status, RemException exception) {

            List<String> titleIds = Title.toIds(titles);
            // An empty result is reported to the caller only at the last call of the load.
            if (titleIds.isEmpty()) {
                if (status.isLastCall()) {
                    callback.onLoaded(null, LoadStatus.CACHED, exception);
                }
                return;
            }

            getIssuesByIds(titleIds, callback);
        }
    }

    /**
     * The title id is passed as a category id to getTitlesByCategory and is also the key for the
     * issue load.
     */
    public void getIssuesForTitle(String titleId, LoadListener<List<Issue>> callback) {
        TitleResultHandler.getInstance().getTitlesByCategory(
                titleId,
                new TitleIdsCallback(callback, titleId),
                DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER);
    }

    /**
     * Series titles come from a title search on the series id, and only the last dispatch reaches
     * the callback.
     */
    public void getIssuesForSeries(String seriesId, LoadListener<List<Issue>> callback) {
        TitleResultHandler.getInstance().getTitlesBySeries(
                seriesId,
                new AllTitlesCallback(callback),
                DataDispatcher.Strategy.DISPATCH_ONLY_LAST_CALL);
    }

    /**
     * The dispatcher is a raw type, so the type of t is not checked against the dispatcher's value
     * type.
     */
    private <T> void dispatchResult(DataDispatcher dispatcher, T t, int flags, ConnectionError connectionError) {
        dispatcher.dispatch(t,
                IssueListUtil.toRequestOptions(flags),
                RemException.fromConnectionError(connectionError));
    }

    public void dispatchIssueList(DataDispatcher<List<Issue>> dataDispatcher, List<IssueKiosk> list, int flags, ConnectionError connectionError) {
        dispatchResult(dataDispatcher, IssueListUtil.toIssueList(list), flags, connectionError);
    }

    /**
     * Several title results may be dispatched, and each nonempty one starts an issue load.
     */
    public void getAllIssues(LoadListener<List<Issue>> callback) {
        TitleResultHandler.getInstance().getAllTitles(
                new AllTitlesCallback(callback),
                DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER);
    }

    public void getIssuesForCategory(String categoryId, LoadListener<List<Issue>> callback) {
        TitleResultHandler.getInstance().getTitlesByCategory(
                categoryId,
                new CategoryTitlesCallback(callback, categoryId),
                DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER);
    }

    public void getIssuesByIds(List<String> titleIds, LoadListener<List<Issue>> callback) {
        IssueLoader.loadIssuesForTitles(titleIds, callback);
    }

    /**
     * The issues of the titles whose name holds the keyword (letter case aside); an empty list
     * when no title matches.
     */
    public void searchTitles(final String keyword, final LoadListener<List<Issue>> callback) {
        // The lambda runs for the dispatched title result, which is the last one only. Both sides
        // are lowercased with the default locale. A null keyword or null title list yields the
        // empty-list branch.
        TitleResultHandler.getInstance().getAllTitles((titles, status, exception) -> {
            List<Title> found = new ArrayList<>();
            if (titles != null && keyword != null) {
                for (Title title : titles) {
                    if (title.getName() != null && title.getName().toLowerCase().contains(keyword.toLowerCase())) {
                        found.add(title);
                    }
                }
            }
            // When no title matches, the caller gets an empty list, not null, with the title
            // load's status and exception.
            if (found.isEmpty()) {
                callback.onLoaded(new ArrayList<Issue>(), status, exception);
            } else {
                getIssuesByIds(Title.toIds(found), callback);
            }
        }, DataDispatcher.Strategy.DISPATCH_ONLY_LAST_CALL);
    }

    public void getIssuesForIdsWithKey(
            List<String> titleIds,
            LoadListener<List<Issue>> callback,
            String optionalKey) {
        IssueLoader.loadIssuesByCategory(titleIds, callback, optionalKey);
    }

    public void getIssuesForTitleIds(
            List<String> titleIds,
            LoadListener<List<Issue>> callback,
            String optionalKey) {
        IssueLoader.loadCategoryIssuesLimited(titleIds, callback, optionalKey);
    }

    public void getIssuesPage(List<String> orderList, LoadListener<List<Issue>> callback, int offset, int limit) {
        IssueLoader.loadPagedIssues(orderList, callback, offset, limit);
    }

    public void getIssuesPageSorted(List<String> orderList, LoadListener<List<Issue>> callback, int offset, int limit) {
        IssueLoader.loadPagedNetworkIssues(orderList, callback, offset, limit);
    }

    /**
     * The issues that the keyword search of the issue service finds for the given string.
     */
    public void getIssueByIdString(String id, LoadListener<List<Issue>> callback) {
        IssueLoader.searchIssuesByKeyword(id, callback);
    }


    /**
     * Returns null for a null or empty list. dispatchIssue and dispatchKiosk pass that null on, so
     * a dispatcher can receive a null value.
     */
    private IssueKiosk firstKiosk(List<IssueKiosk> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Only the first kiosk in the list is converted; later entries are ignored.
     */
    public void dispatchIssue(DataDispatcher<Issue> dataDispatcher, List<IssueKiosk> list, int flags, ConnectionError connectionError) {
        dispatchResult(
                dataDispatcher,
                IssueListUtil.toVisibleIssue(firstKiosk(list)),
                flags,
                connectionError);
    }

    public void dispatchKiosk(DataDispatcher<IssueKiosk> dataDispatcher, List<IssueKiosk> list, int flags, ConnectionError connectionError) {
        dispatchResult(dataDispatcher, firstKiosk(list), flags, connectionError);
    }

    public void dispatchKioskList(DataDispatcher<List<IssueKiosk>> dataDispatcher, List<IssueKiosk> list, int flags, ConnectionError connectionError) {
        dispatchResult(dataDispatcher, list, flags, connectionError);
    }

    public void getIssuesPaged(List<String> titleIds, LoadListener<List<Issue>> callback, int page, int size) {
        IssueLoader.loadIssuesByTitleIds(titleIds, callback, page, size);
    }

    public synchronized static IssueProvider getInstance() {
        if (instance == null) {
            instance = new IssueProvider();
        }
        return instance;
    }

    /**
     * Three chained loads: category ids, rankings for those categories starting at 0, then the
     * ranked issues. Only the final issue fetch's status and exception reach callback; the
     * category and ranking statuses are not passed on.
     */
    public void getSortedIssues(final LoadListener<List<Issue>> callback) {
        CategoriesProvider.getInstance().loadCategoryIds(new LoadListener<List<String>>() {
            @Override
            public void onLoaded(final List<String> categoryIds, LoadStatus loadStatus, RemException e) {
                AppLogger.instance.log("categoryIds.size() : " + categoryIds.size());

                RankingProvider.getInstance().loadRankings(categoryIds, 0, new RankingProvider.Callback() {
                    @Override
                    public void onComplete() {
                        // The ranking callback carries no data, so the issue ids are read back
                        // from RankingProvider once loading completes.
                        final List<String> issueIds = RankingProvider.getInstance().getIssueIds(categoryIds);
                        AppLogger.instance.log("issueIds.size() : " + issueIds.size());

                        IssueProvider.this.fetchIssuesByIds(issueIds, new LoadListener<List<Issue>>() {

                            @Override
                            public void onLoaded(List<Issue> issues, LoadStatus issueLoadStatus, RemException e) {
                                // issueIds fixes the order. A null issues result gives an empty
                                // list here rather than null.
                                List<Issue> sortIssues = sortIssuesByIds(issues, issueIds);
                                AppLogger.instance.log("sortIssues.size() : " + sortIssues.size());
                                callback.onLoaded(sortIssues, issueLoadStatus, e);
                            }
                        });
                    }
                });
            }
        });
    }

    public void getIssueById(String id, final LoadListener<Issue> issueLoadListener) {
        IssueLoader.loadIssueById(id, issueLoadListener);
    }

    public void getKioskIssues(List<String> ids, final LoadListener<List<IssueKiosk>> callback) {
        IssueLoader.loadIssueKioskListByIds(ids, callback);
    }

    public void getIssueKiosk(final String issueId, final LoadListener<IssueKiosk> issueKioskLoadListener) {
        // Wraps the single id in a one-element list for the list-based loader.
        IssueLoader.loadIssueKioskByIds(Collections.singletonList(issueId), issueKioskLoadListener);
    }

    /**
     * Cover handling goes through the download service of the kiosk kit factory.
     */
    public IssueManager getCoverService() {
        return CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
    }

    /**
     * The issue stage of BookmarkProvider and ReadingHistoryProvider, and the last step of
     * getSortedIssues.
     */
    public void fetchIssuesByIds(List<String> ids, final LoadListener<List<Issue>> callback) {
        IssueLoader.loadIssuesByIds(ids, callback);
    }

    public void fetchIssuesForIds(List<String> ids, final LoadListener<List<Issue>> issueLoadListener) {
        IssueLoader.loadIssuesForIds(ids, issueLoadListener);
    }

    public void fetchIssueIdsSorted(List<String> ids, final LoadListener<List<Issue>> callback) {
        IssueLoader.loadIssueListByIds(ids, callback);
    }

    public void fetchIssuesByKeys(List<String> ids, final LoadListener<List<Issue>> callback) {
        IssueLoader.loadIssuesWithIds(ids, callback);
    }

    /** Its callers (the page search results) hand it the found pages' issue ids. */
    public void fetchIssuesByTitles(List<String> ids, final LoadListener<List<Issue>> callback) {
        IssueLoader.loadOnlineIssuesByIds(ids, callback);
    }

    public void getIssuesByCategoryName(final String key, final LoadListener<List<Issue>> callback) {
        IssueLoader.loadIssuesByTitle(key, callback);
    }

    /**
     * The loader takes the callback before days and startNumber, unlike this method's parameter
     * order.
     */
    public void getIssuesByRange(List<String> titleIds, int days, int startNumber, final LoadListener<List<Issue>> issueLoadListener) {
        IssueLoader.loadIssuesByTitleIdsLimited(titleIds, issueLoadListener, days, startNumber);
    }

    public void getFirstIssueByTitle(String titleId, final LoadListener<Issue> issueLoadListener) {
        IssueLoader.loadFirstIssueByTitle(titleId, issueLoadListener);
    }

    public void getDefaultIssues(final LoadListener<List<Issue>> callback) {
        // Passes an empty order list, with 20 in the offset position and 0 in the limit position
        // of getIssuesPageSorted.
        getIssuesPageSorted(Collections.<String>emptyList(), callback, 20, 0);
    }

    public void getIssuesByLimit(LoadListener<List<Issue>> callback, int size) {
        IssueLoader.loadLatestIssues(callback, size);
    }
}
