/*
 * Implements IssueService by handing every call to a single KioskKitController taken from the
 * context at construction. Results travel on two paths. Reads of what the controller already
 * stores (one issue, an id set, a title's issues, the library) call the callback at once, before
 * the method returns, through deliver or fetchIssue's own call. Paged loads, searches and filter
 * queries instead pass an adapter from issuesTo or catalogTo, which turns the controller's
 * listener answer into ResultCallback.onResult later. Paged calls turn a page number and size into
 * an item offset.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.account.ProductConstants;
import app.callback2.ResultCallback;
import app.query.IssueFilter;
import kiosk.service.listener.CatalogListener;
import kiosk.service.listener.IssueSourceListener;
import kiosk.service.listener.SettingsListener;
import kiosk.service.listener.TitleIssueListener;
import service.IssueService;

/**
 * The issue back end over the kiosk controller that ServiceRegistry builds (IssuePresenter works
 * through it): issues of title lists and searches are loaded from the server, single issues, id
 * sets, a title's issues and the library are read from what the controller stores. Each callback
 * gets the list size as its int.
 * ServiceRegistry creates it.
 */
public class IssueStoreImpl implements IssueService {
    /**
     * The only state; the instance keeps no issues of its own, so every answer comes from this
     * controller.
     */
    final KioskKitController controller;

    public IssueStoreImpl(Context context) {
        // Fetched once here; every later method calls this same reference.
        controller = KioskKitController.getInstance(context);
    }

    /** The controller lives as long as the application: nothing to open or close here. */
    @Override
    public void init() {
    }

    @Override
    public void release() {
    }

    /** Loads the latest issues and the user's progress again. */
    @Override
    public void refresh() {
        controller.refreshSubscriptions();
    }

    @Override
    public void storeIssue(Issue issue, boolean disableNotification) {
        controller.saveIssue(issue, disableNotification);
    }

    @Override
    public void downloadFile(Issue issue, String sourceId, IssueSourceListener listener) {
        // Nothing is returned; progress and the outcome reach the caller only through the
        // listener.
        controller.loadIssueSource(issue, sourceId, listener);
    }

    /** The message is shown by the caller; the open book source loads like any other. */
    @Override
    public void downloadOpenbook(Issue issue, String sourceId, String message, IssueSourceListener listener) {
        controller.loadIssueSource(issue, sourceId, listener);
    }

    @Override
    public void purchase(Activity activity, Issue issue, Map<String, Object> parameters, SettingsListener listener) {
        controller.buyIssue(activity, issue, parameters, listener);
    }

    @Override
    public void fetchIssue(String issueId, int paginationSize, ResultCallback<Issue> callback) {
        // The issue is looked up among what the controller holds, and the callback runs before
        // this method returns.
        Issue issue = controller.getIssueIfAvailable(issueId);
        // A missing issue gives count 0 and an IssueNotFoundError that carries the id; a found one
        // gives count 1 and NO_ERROR.
        callback.onResult(issue, issue == null ? 0 : 1, issue == null
                ? new ConnectionError(ConnectionError.ConnectionErrorType.IssueNotFoundError, issueId) : ConnectionError.NO_ERROR);
    }

    @Override
    public void fetchIssuesByIds(List<String> issueIds, int paginationSize, ResultCallback<List<Issue>> callback) {
        // Copying into a HashSet drops duplicate ids and the list's order, and a null list throws
        // NullPointerException here.
        deliver(controller.getIssuesByIdSet(new HashSet<>(issueIds)), callback);
    }

    @Override
    public void fetchIssues(List<String> issueIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<Issue>> callback) {
        // The offset is pageNumber * paginationSize, so page 0 starts at 0 and page 2 of size 20
        // starts at 40. Any non-zero sorting becomes true.
        controller.loadIssuesPaged(issueIds, pageNumber * paginationSize, paginationSize, sinceDate, sorting != 0, paginationSize, issuesTo(callback), false);
    }

    @Override
    public void fetchIssueList(List<String> issueListIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<Issue>> callback) {
        // Same arithmetic as fetchIssues, with issue-list ids in place of issue ids.
        controller.loadIssuesPaged(issueListIds, pageNumber * paginationSize, paginationSize, sinceDate, sorting != 0, paginationSize, issuesTo(callback), false);
    }

    /** As fetchIssues, with the user's reading progress. */
    @Override
    public void fetchIssuesPage(List<String> issueIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<Issue>> callback) {
        // The offset and sorting flag are derived as in fetchIssues.
        controller.loadIssuesPagedWithUser(issueIds, pageNumber * paginationSize, paginationSize, sinceDate, sorting != 0, paginationSize, issuesTo(callback), false);
    }

    @Override
    public void fetchTitleIssues(String titleId, int paginationSize, Map<String, Object> parameters, ResultCallback<List<Issue>> callback) {
        // paginationSize is passed on as the controller's size argument, and the result comes back
        // synchronously through deliver.
        deliver(controller.getTitleIssues(titleId, paginationSize), callback);
    }

    @Override
    public void fetchIssuesForTitle(String titleId, int paginationSize, ResultCallback<List<Issue>> callback) {
        deliver(controller.getTitleIssues(titleId, paginationSize), callback);
    }

    @Override
    public void fetchIssuesForLibrary(int paginationSize, int includes, int version, Map<String, Object> otherParams, ResultCallback<List<Issue>> callback) {
        // Only the stored library is read; a null list is reported as count 0 without an error.
        deliver(controller.getLibraryIssues(), callback);
    }

    @Override
    public void searchIssues(String terms, int paginationSize, int pageNumber, int includes, ResultCallback<List<Issue>> callback) {
        // Same offset as fetchIssues, with the search limited to the issue scope. The int the
        // caller gets is the catalog's total, not the page size.
        controller.searchCatalog(terms, null, pageNumber * paginationSize, paginationSize, false, ProductConstants.ProductScope.ISSUE, catalogTo(callback));
    }

    @Override
    public void fetchIssuesByFilter(int paginationSize, IssueFilter filter, ResultCallback<List<Issue>> callback) {
        // The filter alone shapes the query, and the answer arrives through catalogTo.
        controller.runQuery(filter, catalogTo(callback));
    }

    private static void deliver(List<Issue> issues, ResultCallback<List<Issue>> callback) {
        // Stored reads always report NO_ERROR, even when the list is null, so callers must check
        // the list itself.
        callback.onResult(issues, issues == null ? 0 : issues.size(), ConnectionError.NO_ERROR);
    }

    private static TitleIssueListener issuesTo(final ResultCallback<List<Issue>> callback) {
        return new TitleIssueListener() {
            @Override
            public void onTitlesAndIssues(List<Title> titles, List<Issue> issues, boolean isIssueComplete, ConnectionError error) {
                // Titles and isIssueComplete are dropped. The count is the number of issues
                // delivered, 0 for null, and the controller's error passes through unchanged.
                callback.onResult(issues, issues == null ? 0 : issues.size(), error);
            }
        };
    }

    /** The issues of a catalog query; its title and category answers don't concern issues. */
    private static CatalogListener catalogTo(final ResultCallback<List<Issue>> callback) {
        return new CatalogListener() {
            @Override
            public void onIssuesLoaded(String requestId, List<Issue> issues, List<Category> categories, int total, ConnectionError error) {
                // The int is the catalog's total match count. For example, a page of 20 out of 135
                // matches reports 135, not 20.
                callback.onResult(issues, total, error);
            }

            @Override
            public void onIssuesRefreshed(String requestId, List<Issue> issues, List<Category> categories, int total, ConnectionError error) {
                // A refreshed answer goes to the same callback as a loaded one, so the caller
                // cannot tell the two apart.
                callback.onResult(issues, total, error);
            }

            @Override
            public void onItemsFailed(int statusCode, ConnectionError error) {
                // On failure the list is null and the count 0. statusCode is not passed on, so the
                // caller sees only the error.
                callback.onResult(null, 0, error);
            }

            @Override
            public void onCountFailed(int statusCode, ConnectionError error) {
                // A failed count is reported exactly like a failed item load.
                callback.onResult(null, 0, error);
            }

            @Override
            public void onTitlesLoaded(String requestId, List<Title> titles, List<Category> categories, int total, ConnectionError error) {
            }

            @Override
            public void onCategoriesLoaded(String requestId, List<Category> categories, int total, ConnectionError error) {
            }

            @Override
            public void onTitlesRefreshed(String requestId, List<Title> titles, List<Category> categories, int total, ConnectionError error) {
            }

            @Override
            public void onCategoriesRefreshed(String requestId, List<Category> categories, int total, ConnectionError error) {
            }
        };
    }
}
