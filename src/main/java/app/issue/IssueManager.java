/*
 * Declares the kiosk's issue operations: lifecycle (start, release, restartService), wiring of
 * collaborators (issue service, task factory, question callback), download control, purchase,
 * opening, and many queries. Every query answers through a ResultCallback with one IssueKiosk or a
 * list. Each query takes a paginationSize; the fetch variants add a page number, a since-date,
 * bindKiosk, includes and sorting. Extending the zave download listener means an implementation
 * also receives download manager events.
 */
package app.issue;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.callback2.ResultCallback;
import app.issue.presenter.IssuePresenter.ReaderLauncher;
import app.query.IssueFilter;
import app.support.QuestionCallback;
import kiosk.service.listener.IssueSourceListener;
import kiosk.service.listener.SettingsListener;
import service.IssueService;

/**
 * The issue service of the kiosk: finds issues, downloads, buys and opens them. It follows the
 * download tasks, which is how app.issue.presenter.IssuePresenter (the implementation) keeps its
 * kiosks current.
 */
public interface IssueManager extends ZaveDownloadManager.ZaveDownloadManagerListener {

    /**
     * Told when the reader for an opened issue is ready.
     */
    interface OpenCallback {
        /**
         * Takes no arguments, so it signals readiness only, not a result.
         */
        void onReady();
    }

    void start(Context context, ReaderLauncher launcher, QuestionCallback callback);

    void release();

    void restartService();

    void setIssueService(IssueService service);

    void setTaskInfoProvider(IssueTaskFactory provider);

    void setListener(QuestionCallback question);

    void requestDownload(Context context, IssueKiosk kiosk, String sourceId, IssueSourceListener listener);

    void cancelDownload(Context context, IssueKiosk issue, String sourceId);

    /**
     * Takes no source id, unlike cancelDownload, so it covers every download of the kiosk.
     */
    void deleteAllDownloads(IssueKiosk kiosk);

    /**
     * Reports through a SettingsListener rather than a ResultCallback, and chooses the source and
     * format types to buy.
     */
    void purchase(Activity activity, IssueKiosk kiosk, SourceInfo.SourceType sourceType, SourceInfo.FormatType formatType, SettingsListener listener);

    void openIssue(Activity activity, IssueKiosk kiosk, String sourceId, Map<String, Object> extras, OpenCallback callback);

    /**
     * Same arguments as openIssue but without an OpenCallback, so the caller is not told when the
     * reader is ready.
     */
    void readIssue(Activity activity, IssueKiosk kiosk, String sourceId, Map<String, Object> extras);

    void getIssue(String issueId, int paginationSize, ResultCallback<IssueKiosk> callback);

    void getIssuesByIds(List<String> issueIds, int paginationSize, ResultCallback<List<IssueKiosk>> callback);

    void getTitleIssues(String titleId, int paginationSize, ResultCallback<List<IssueKiosk>> callback);

    void getIssuesForLibrary(int paginationSize, int includes, int version, Map<String, Object> otherParams, ResultCallback<List<IssueKiosk>> callback);

    void getIssuesByFilter(int paginationSize, IssueFilter filter, ResultCallback<List<IssueKiosk>> callback);

    void getFilteredIssues(String terms, int paginationSize, int limit, int offset, Map<String, Object> extras, ResultCallback<List<IssueKiosk>> callback);

    void searchIssues(String terms, int paginationSize, int pageNumber, int includes, ResultCallback<List<IssueKiosk>> callback);

    void fetchIssues(List<String> issueIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<IssueKiosk>> callback);

    void fetchIssueList(List<String> issueListIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<IssueKiosk>> callback);

    void fetchIssuesPage(List<String> issueIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, ResultCallback<List<IssueKiosk>> callback);

    void fetchTitleIssues(String titleId, int paginationSize, ResultCallback<List<IssueKiosk>> callback);
}
