package service;

import android.app.Activity;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.callback2.ResultCallback;
import app.query.IssueFilter;
import kiosk.service.listener.IssueSourceListener;
import kiosk.service.listener.SettingsListener;

/**
 * The kiosk's issue back end that app.issue.presenter.IssuePresenter works through: it finds,
 * stores, downloads and buys the kiosk's issues; IssuePresenter turns the issues into IssueKiosk.
 * KioskInitializer sets it once at start (IssueManager.setIssueService) from the service
 * registry's getDownloads(), which builds app.issues.IssueStoreImpl.
 */
public interface IssueService {

    void init();

    void release();

    void refresh();

    void storeIssue(Issue issue, boolean disableNotification);

    void downloadFile(Issue issue, String sourceId, IssueSourceListener listener);

    /** message: the text shown when the issue's format changes to the open book. */
    void downloadOpenbook(Issue issue, String sourceId, String message, IssueSourceListener listener);

    void purchase(Activity activity, Issue issue, Map<String, Object> parameters, SettingsListener listener);

    void fetchIssue(String issueId, int paginationSize, ResultCallback<Issue> callback);

    void fetchIssuesByIds(List<String> issueIds, int paginationSize, ResultCallback<List<Issue>> callback);

    void fetchIssues(List<String> issueIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<Issue>> callback);

    void fetchIssueList(List<String> issueListIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<Issue>> callback);

    void fetchIssuesPage(List<String> issueIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<Issue>> callback);

    void fetchTitleIssues(String titleId, int paginationSize, Map<String, Object> parameters, ResultCallback<List<Issue>> callback);

    void fetchIssuesForTitle(String titleId, int paginationSize, ResultCallback<List<Issue>> callback);

    void fetchIssuesForLibrary(int paginationSize, int includes, int version, Map<String, Object> otherParams, ResultCallback<List<Issue>> callback);

    void searchIssues(String terms, int paginationSize, int pageNumber, int includes, ResultCallback<List<Issue>> callback);

    void fetchIssuesByFilter(int paginationSize, IssueFilter filter, ResultCallback<List<Issue>> callback);
}
