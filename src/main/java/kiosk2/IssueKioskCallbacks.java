/*
 * Declares the issue actions a kiosk layer offers (opening, reading, downloading, cancelling,
 * listing and access checks) and the nested callbacks through which each action reports back.
 */
package kiosk2;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import app.support.QuestionCallback;
import app.kiosk.download.KioskSource;

import java.util.Map;

public interface IssueKioskCallbacks
{
    /**
     * Reports either success with an issue id or failure with a ConnectionError.
     */
    interface ErrorCallback
    {
        void onSuccess(String issueId);

        void onError(ConnectionError error);
    }

    interface IssueResultCallback
    {
        /**
         * Carries title, issue, source, an exception and an int code in a single call.
         */
        void onResult(Title title, Issue issue, Source source, Exception error, int code);
    }

    /**
     * Each download event names the issue it refers to.
     */
    interface DownloadCallback
    {
        void onStarted(String issueId);

        void onFailed(String issueId, Exception error);

        void onCompleted(String issueId);

        void onCancelled(String issueId);
    }

    interface AccessCallback
    {
        /**
         * Reports two flags at once: whether the content is adult and whether the user is logged
         * in.
         */
        void onAccessChecked(boolean isAdult, boolean isLogged);
    }

    interface TitleErrorCallback
    {
        void onTitleError(Title title, int code, ConnectionError fault);
    }

    void openIssueViewer(Context context, String issueId);

    void cancelDownload(IssueKiosk issueKiosk);

    /**
     * Takes an options map and a QuestionCallback besides the result callback.
     */
    void readIssue(IssueKiosk issueKiosk, Activity activity, KioskSource deliveryInfos, Map<String, Object> options, QuestionCallback callback, IssueResultCallback issueResultCallback);

    void openIssue(Activity activity, IssueKiosk issueKiosk, KioskSource deliveryInfos, ErrorCallback errorCallback, IssueResultCallback issueResultCallback);

    void downloadIssue(IssueKiosk issueKiosk, KioskSource deliveryInfos, DownloadCallback downloadCallback, IssueResultCallback issueResultCallback);

    /**
     * Unlike downloadIssue, this takes no DownloadCallback, so progress events are not reported.
     */
    void downloadIssueInBackground(IssueKiosk issueKiosk, KioskSource deliveryInfos, IssueResultCallback issueResultCallback);

    void requestIssues(String title, boolean showLoading, AccessCallback callback);

    void checkIssueAccess(String issueId, TitleErrorCallback callback);

    boolean isDownloading();
}
