/*
 * start asks the issue service for the issue and passes the answer to onIssue. onIssue then does
 * one of three things: fails, reports the issue as already on disk, or registers a
 * DownloadListener and requests the download. The fields kiosk, sourceId and downloadListener are
 * shared with DownloadListener, which matches incoming download events against them. stopListening
 * removes that listener, and cancel also cancels the download when one is being followed.
 */
package task;

import android.app.Activity;
import android.content.Context;

import app.callback2.ResultCallback;
import app.cyneza.CyneZaManager;
import app.issue.IssueManager;
import app.kiosk.download.KioskSource;
import app.kiosk3.IssueKioskUtils;
import app.support.QuestionCallback;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;

/**
 * The deep link's "read this issue" job: loads the issue through the kiosk's issue service, and
 * downloads its content source unless it is on the device already. An issue that is neither
 * readable nor acquired is not downloaded: the job ends with an error.
 * Reports: onSuccess(4) for an issue already downloaded, onSuccess(0) once its download started,
 * then onProgress, and onComplete when it is on the device; onFinished after the last report.
 */
public class TaskRunner<T extends TaskHandle.TaskListener> implements TaskHandle {

    /** Flag of onSuccess: the issue is fully downloaded. */
    public static final int FLAG_DOWNLOADED = 4;

    protected final T listener;
    /**
     * Set by cancel and reset by start. Only the issue callback checks it; download events are
     * stopped by removing the listener instead.
     */
    protected boolean cancelled;
    protected int flags;
    protected String sourceId;
    protected Context context;
    protected IssueManager issueManager;
    protected IssueKiosk kiosk;
    /**
     * Non-null only while a download of this job is being followed; cancel relies on this to
     * decide whether to cancel a download.
     */
    protected ZaveDownloadManager.ZaveDownloadManagerListener downloadListener;

    public TaskRunner(T listener) {
        this.listener = listener;
    }

    @Override
    public void start(final Activity activity, String issueId, HashMap<String, Object> location, int flags, QuestionCallback callback) {
        // The application context, not the activity, is kept for the later download-manager calls.
        this.context = activity.getApplicationContext();
        this.flags = flags;
        cancelled = false;
        issueManager = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
        issueManager.setListener(callback);
        issueManager.getIssue(issueId, 259, new ResultCallback<IssueKiosk>() {
            @Override
            public void onResult(IssueKiosk result, int count, ConnectionError error) {
                // If cancel ran before the issue arrived, the result is dropped, so nothing is
                // reported after onCancel.
                if (!cancelled) {
                    onIssue(activity, result, error);
                }
            }
        });
    }

    protected void onIssue(Activity activity, IssueKiosk issue, ConnectionError error) {
        if (!ConnectionError.isSuccess(error) || issue == null) {
            fail(error);
            return;
        }
        KioskSource source = IssueKioskUtils.findSource(activity, issue, SourceInfo.SourceType.CONTENT);
        // Example: a readable source on an issue not acquired passes; an unreadable source on an
        // unacquired issue fails with ActionFailedError and an empty message.
        if (source == null || !(source.isReadable() || issue.isAcquired())) {
            fail(new ConnectionError(ConnectionError.ConnectionErrorType.ActionFailedError, ""));
            return;
        }
        String zaveId = IssueKioskUtils.buildIssueKey(issue, source.getId());
        // When the issue is already downloaded, the job reports onSuccess(4) and then onFinished
        // with the start flags, and no listener is added.
        if (ZaveDownloadManager.getInstance(context).isDownloaded(zaveId, source.getDRM())) {
            listener.onSuccess(FLAG_DOWNLOADED);
            listener.onFinished(flags);
            return;
        }
        // These are set before addListener so that isOurs can compare the first incoming events.
        kiosk = issue;
        sourceId = source.getId();
        downloadListener = new DownloadListener();
        // Registering before requestDownload means events raised during the request already reach
        // this job.
        ZaveDownloadManager.getInstance(context).addListener(downloadListener);
        // Only a failed request is handled here; a successful download is followed through the
        // DownloadListener events.
        issueManager.requestDownload(activity, issue, source.getId(), (i, s, sourceError) -> {
            if (!ConnectionError.isSuccess(sourceError)) {
                stopListening();
                fail(sourceError);
            }
        });
        listener.onSuccess(0);
    }

    protected void fail(ConnectionError error) {
        // A null error is not a timeout, so it goes to onError as null.
        if (error != null && error.getType() == ConnectionError.ConnectionErrorType.TimeOutError) {
            listener.onTimeout();
        } else {
            listener.onError(error);
        }
    }

    protected void stopListening() {
        if (downloadListener != null) {
            ZaveDownloadManager.getInstance(context).removeListener(downloadListener);
            downloadListener = null;
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        // onCancel is reported in every case, but the download is cancelled only when the job
        // reached the download step.
        if (downloadListener != null) {
            stopListening();
            issueManager.cancelDownload(context, kiosk, null);
        }
        listener.onCancel();
    }

    /** Follows the download of this job's issue, found by the tags that the issue service gives it. */
    protected class DownloadListener implements ZaveDownloadManager.ZaveDownloadManagerListener {

        protected boolean isOurs(HashMap<String, Object> tags) {
            // A missing tag reads as an empty string, so only events tagged with this job's issue
            // id and source id match.
            return kiosk.getId().equals(CollectionsUtils.optStringFromMap(tags, "IssueId", ""))
                    && sourceId.equals(CollectionsUtils.optStringFromMap(tags, "SourceId", ""));
        }

        @Override
        public void onProgressChanged(String id, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {
            if (isOurs(tags)) {
                listener.onProgress(globalProgress);
            }
        }

        @Override
        public void onCompleted(String id, HashMap<String, Object> tags) {
            if (isOurs(tags)) {
                // Completion, cancel and error each remove the listener first, so no later event
                // of this download reaches the job.
                stopListening();
                listener.onComplete(flags);
                listener.onFinished(flags);
            }
        }

        @Override
        public void onCanceled(String id, HashMap<String, Object> tags) {
            if (isOurs(tags)) {
                stopListening();
                listener.onCancel();
            }
        }

        @Override
        public void onExceptionOccurred(String id, HashMap<String, Object> tags, Exception exception) {
            if (isOurs(tags)) {
                stopListening();
                ConnectionError error = new ConnectionError(ConnectionError.ConnectionErrorType.ActionFailedError,
                        exception != null ? String.valueOf(exception.getMessage()) : "");
                error.setInternalError(exception);
                listener.onError(error);
            }
        }
    }
}
