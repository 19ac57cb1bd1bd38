/*
 * Holds one queued download request: its type, kiosk, title and an optional callback. It orders
 * itself against other tasks for the priority queue, forwards lifecycle events to the callback
 * when one is present, and starts or stops the transfer through the kiosk download service.
 * Results of that transfer come back later through DownloadManager's engine listener, not through
 * this class.
 */
package jp.co.valvilio.magazine.util.download;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import app.issue.IssueManager;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.model.Title;
import app.cyneza.CyneZaManager;

public class DownloadTask {

    /**
     * Incremented on each construction, so sequence gives creation order for tasks of equal
     * priority.
     */
    private static long sequenceCounter = 0L;

    private DownloadManager.DownloadType downloadType;
    private IssueKiosk kiosk;
    private Title title;
    private DownloadManager.TaskCallback callback;

    private long sequence;

    public DownloadTask(DownloadManager.DownloadType downloadType, IssueKiosk kiosk, Title title, DownloadManager.TaskCallback callback) {
        this.downloadType = downloadType;
        this.kiosk = kiosk;
        this.title = title;
        this.callback = callback;
        this.sequence = ++sequenceCounter;
    }

    // higher priority first, then in order of creation
    public int comparePriority(DownloadTask rhs) {
        // Example: READ_LATER (3) against FAVORITE_TITLE_AUTO_DOWNLOAD (1) gives p1 > p2, so the
        // result is -1 and READ_LATER sorts first. Two READ_LATER tasks with sequences 4 and 7
        // return -1, so task 4 comes first.
        int p1 = downloadType.priority;
        int p2 = rhs.downloadType.priority;
        if (p1 < p2) {
            return 1;
        } else if (p1 > p2) {
            return -1;
        } else {
            long s1 = sequence;
            long s2 = rhs.sequence;
            if (s1 < s2) {
                return -1;
            } else if (s1 > s2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public void notifyCanceled() {
        if (null != callback) {
            callback.onCanceled();
        }

    }

    public void notifyStarted() {
        if (null != callback) {
            callback.onStarted();
        }
    }

    public void notifyFailed(Exception exception) {
        if (null != callback) {
            callback.onFailed(exception);
        }
    }

    public void notifyProgress(int progress) {
        if (null != callback) {
            callback.onProgress(progress);
        }
    }

    public void notifyFirstPartCompleted() {
        if (null != callback) {
            callback.onFirstPartCompleted3();
        }
    }

    private IssueManager getDownloadService() {
        return CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
    }

    /**
     * The context and kiosk go to the download service; completion or cancellation is reported
     * back asynchronously.
     */
    public void cancelDownload() {
        getDownloadService().cancelDownload(MagazineApplication.getAppContext(), kiosk, null);
    }

    public void startDownload() {
        getDownloadService().requestDownload(MagazineApplication.getAppContext(), kiosk, null, null);
    }

    public IssueKiosk getKiosk() {
        return this.kiosk;
    }

    /**
     * Exact equality with the kiosk id, so the caller must pass an id already in kiosk form.
     */
    public boolean isForIssue(String issueid) {
        return kiosk.getId().equals(issueid);
    }

    public boolean matchesTypeAndIssue(DownloadManager.DownloadType type, String issueId) {
        return downloadType.equals(type) && kiosk.getId().equals(issueId);
    }

    /**
     * Equality of type and kiosk id only; title, callback and sequence are ignored.
     */
    public boolean matchesTask(DownloadTask rhs) {
        return matchesTypeAndIssue(rhs.downloadType, rhs.kiosk.getId());
    }

    @Override
    public String toString() {
        return downloadType + " : " + kiosk.getId() + " : " + sequence;
    }
}
