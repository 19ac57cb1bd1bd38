/*
 * Answers the question asking whether to download a newer version of an issue again. Yes deletes
 * that source's files and, through RetryDownloadCallback, requests a fresh download once deletion
 * ends; no opens the files already on disk in the reader with the stored extras and callback.
 */
package app.issue.presenter;

import android.app.Activity;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.DialogUtils;

import app.issue.IssueManager;

import java.util.Map;

class ConfirmDownloadListener implements DialogUtils.SimpleQuestionListener{
    final IssuePresenter presenter;
    final IssueKiosk kiosk;
    final String sourceId;
    final Activity activity;
    final Map extras;
    final IssueManager.OpenCallback callback;

    ConfirmDownloadListener(IssuePresenter issuePresenter, IssueKiosk issueKiosk, String str, Activity activity, Map map, IssueManager.OpenCallback openCallback) {
        this.presenter = issuePresenter;
        this.kiosk = issueKiosk;
        this.sourceId = str;
        this.activity = activity;
        this.extras = map;
        this.callback = openCallback;
    }

    @Override
    public void dialogResponse(boolean hasClickOnPositiveButton, Object obj) {
        if (hasClickOnPositiveButton) {
            this.presenter.deleteDownloadedFiles(this.kiosk, this.sourceId, new RetryDownloadCallback(this));
        } else {
            this.presenter.prepareReader(this.activity, this.kiosk, this.sourceId, this.extras, this.callback);
        }
    }

    /**
     * Dismissing the dialog does nothing, so neither a download nor the reader starts.
     */
    @Override
    public void dialogCancelled(Object obj) {
    }
}
