/*
 * Serializes issue downloads so that only one runs at a time, ordered by download type priority
 * and then by arrival. Callers enqueue tasks with addDownload or remove them with the cancel
 * methods. The listener registered with ZaveDownloadManager reacts to each engine outcome: it
 * removes the finished tasks, tells their callbacks, clears the running task and starts the next
 * one. The running task stays at the head of the queue until one of those outcomes removes it. All
 * queue and current-task state is read and changed while holding lock, and observers are called
 * while that lock is still held.
 */
package jp.co.valvilio.magazine.util.download;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import app.kiosk3.IssueKioskUtils;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.Title;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.SettingManager;

public class DownloadManager {

    /**
     * Created on the first getInstance call, so the engine and storage listeners are registered
     * only once per process.
     */
    private static DownloadManager instance;

    private SettingManager.ZaveStorageChangeReceiver settingListener;
    private Set<DownloadObserver> observers = new HashSet<>();
    private DownloadTask currentTask;
    /**
     * The comparator puts the highest DownloadType priority first and, within one type, the oldest
     * task first. A task is not polled when it starts, so the queue size and getQueuedIssues
     * include the download in progress.
     */
    private Queue<DownloadTask> taskQueue = new PriorityQueue<>(11, new Comparator<DownloadTask>() {
        @Override
        public int compare(DownloadTask t1, DownloadTask t2) {
            return t1.comparePriority(t2);
        }
    });
    /**
     * Listeners waiting for a requested cancel to take effect; notifyAllCanceled fires and clears
     * them on the next completed, canceled or failed report from the engine.
     */
    private Set<CancelListener> cancelListeners = new HashSet<>();
    /**
     * Guards taskQueue, currentTask, observers and the progress fields against the engine
     * callbacks and the public methods touching them together.
     */
    private final Object lock = new Object();

    private CompletionListener completionListener;

    /**
     * Issue id and byte count of the last forwarded progress report, used only to drop reports
     * that repeat it.
     */
    private String currentIssueId;
    private int currentProgress;
    private DownloadManager(){
        registerDownloadListener();
        registerSettingListener();
    }

    public static DownloadManager getInstance() {
        if (null == instance) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Builds a fresh Issue for every queued task, the running one included, in the queue
     * iterator's order, which is not guaranteed to be priority order.
     */
    private ArrayList<Issue> getQueuedIssues() {
        ArrayList<Issue> issues = new ArrayList<>();
        for (DownloadTask task : taskQueue) {
            issues.add(new Issue(task.getKiosk()));
        }
        return issues;
    }

    /**
     * Two tasks count as duplicates only when both the type and the kiosk id match, so the same
     * issue can be queued once per DownloadType.
     */
    private boolean containsTask(DownloadTask task) {
        for (DownloadTask t : taskQueue) {
            if (t.matchesTask(task)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each matching task is taken out of the queue before its callback runs, so the callback
     * already sees the reduced queue.
     */
    private void removeMatching(TaskFilter filter) {
        Iterator<DownloadTask> iterator = taskQueue.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if (filter.matches(task)) {
                AppLogger.instance.debug(task.toString());
                iterator.remove();
                filter.apply(task);
            }
        }
    }

    /**
     * Refuses to replace a running task; the head of the queue becomes current without being
     * removed.
     */
    private void startTask(DownloadTask task) {
        if (null != currentTask) {
            AppLogger.instance.warn("invalid state");
            return;
        }
        AppLogger.instance.debug(task.toString());

        currentTask = task;
        task.startDownload();
    }

    private void enqueueTask(DownloadTask task) {
        AppLogger.instance.debug(task.toString());
        taskQueue.add(task);
    }

    private void notifyAllCanceled() {
        Iterator<CancelListener> it = cancelListeners.iterator();
        while (it.hasNext()) {
            CancelListener listener = it.next();
            listener.onCanceled();
            it.remove();
        }
    }

    /**
     * Cancellation only asks the download service to stop; the task leaves the queue later, in the
     * engine's onCanceled report, which is also when the given listener fires.
     */
    private void cancelCurrentTask(CancelListener listener) {
        if (null == currentTask) {
            AppLogger.instance.warn("invalid state");
            return;
        }
        AppLogger.instance.debug(currentTask.toString());
        if (null != listener) {
            cancelListeners.add(listener);
        }
        currentTask.cancelDownload();
    }

    /**
     * Implements preemption. When a higher-priority task has moved to the head while another is
     * running, the running one is canceled. Its onCanceled report then starts the new head and
     * leaves the preempted task queued. For example, a READ_LATER task added during a
     * FAVORITE_TITLE_AUTO_DOWNLOAD download cancels that download and runs first.
     */
    private void startNextTask() {
        DownloadTask taskToStart = taskQueue.peek();
        if (null == taskToStart) {
            return;
        }

        if (hasCurrentTask()) {
            if (!isCurrentTask(taskToStart)) {
                cancelCurrentTask(null);
            }
        } else {
            startTask(taskToStart);
        }
    }

    /**
     * The current task is cleared only when the engine's id, once normalized, belongs to it, so a
     * late report for some other issue cannot release the running download.
     */
    private void finishCurrentTask(String issueId) {
        if (null == currentTask) {
            AppLogger.instance.debug("already end download");
            return;
        }

        if (!currentTask.isForIssue(normalizeIssueId(issueId))) {
            AppLogger.instance.warn("invalid state");
            return;
        }

        AppLogger.instance.debug(currentTask.toString());
        currentTask = null;
    }

    /**
     * Compares the id as given against kiosk ids of any type, running task included.
     */
    public Boolean isIssueQueued(String issueId) {
        synchronized (lock) {
            for (DownloadTask t : taskQueue) {
                if (t.isForIssue(issueId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A larger number runs earlier: READ_LATER (3) before DOWNLOAD_WITH_VIEWER (2) before
     * FAVORITE_TITLE_AUTO_DOWNLOAD (1).
     */
    public enum DownloadType {
        READ_LATER(3),
        DOWNLOAD_WITH_VIEWER(2),
        FAVORITE_TITLE_AUTO_DOWNLOAD(1);

        public int priority;
        DownloadType(int priority) {
            this.priority = priority;
        }
    }

    public void removeObserver(DownloadObserver observer) {
        synchronized (lock) {
            observers.remove(observer);
        }
    }

    /**
     * Returns false without queuing when a task with the same type and issue is already queued.
     * Otherwise it queues the task and either starts it or preempts a lower-priority download.
     */
    public boolean addDownload(DownloadManager.DownloadType type, IssueKiosk kiosk, Title title, TaskCallback callback) {

        synchronized (lock) {
            DownloadTask task = new DownloadTask(type, kiosk, title, callback);

            if (containsTask(task)) {
                AppLogger.instance.warn("invalid task " + task);
                return false;
            }
            enqueueTask(task);

            startNextTask();
            return true;
        }
    }

    public void addObserver(DownloadObserver observer) {
        synchronized (lock) {
            observers.add(observer);
        }
    }

    /**
     * Queued tasks other than the running one are dropped at once with onCanceled; the running one
     * is dropped when its cancel report arrives, and only then does the listener fire. With
     * nothing running, the listener fires straight away.
     */
    public void cancelAll(CancelListener listener) {
        synchronized (lock) {
            if (hasCurrentTask()) {
                removeMatching(new TaskFilter.CancelTaskFilter() {
                    @Override
                    public boolean matches(DownloadTask task) {
                        return !task.matchesTask(currentTask);
                    }
                });
                cancelCurrentTask(new CancelListener() {
                    @Override
                    public void onCanceled() {
                        if (null != listener) {
                            listener.onCanceled();
                        }
                    }

                });
            } else {
                if (null != listener) {
                    listener.onCanceled();
                }
            }
        }
    }

    /**
     * Waiting tasks for the issue are removed right away. If the issue is downloading, the
     * listener waits for the engine's cancel report; otherwise it is called immediately.
     */
    public void cancelIssue(final String issueId, final CancelListener listener) {
        synchronized (lock) {
            AppLogger.instance.debug(null != issueId ? issueId : "null");

            removeMatching(new TaskFilter.CancelTaskFilter() {
                @Override
                public boolean matches(DownloadTask task) {
                    return !task.matchesTask(currentTask) && task.isForIssue(issueId);
                }
            });

            if (isCurrentIssue(issueId)) {
                cancelCurrentTask(new CancelListener() {
                    @Override
                    public void onCanceled() {
                        listener.onCanceled();
                    }
                });
            } else {
                listener.onCanceled();
            }
        }
    }

    /**
     * The running download is only asked to stop here; a queued task of that type and issue is
     * removed and told at once.
     */
    public void cancelByType(final DownloadType type, final String issueId, final CancelListener listener) {
        synchronized (lock) {
            AppLogger.instance.debug(type + " : " + issueId);

            if (isCurrentDownload(type, issueId)) {
                cancelCurrentTask(new CancelListener() {
                    @Override
                    public void onCanceled() {
                        if (null != listener) {
                            listener.onCanceled();
                        }
                    }
                });
            } else {
                removeMatching(new TaskFilter.CancelTaskFilter() {
                    @Override
                    public boolean matches(DownloadTask task) {
                        return task.matchesTypeAndIssue(type, issueId);
                    }
                });
                if (null != listener) {
                    listener.onCanceled();
                }
            }
        }
    }

    private IssueKiosk getCurrentKiosk() {
        return currentTask.getKiosk();
    }

    private void registerDownloadListener() {
        ZaveDownloadManager.getInstance(MagazineApplication.getAppContext()).addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {
            @Override
            public void onProgressChanged(final String issueId, HashMap<String, Object> argv, int transferedInBytes, final int transferedInPercent) {
                synchronized (lock) {
                    if (null == currentTask) {
                        AppLogger.instance.warn("invalid state");
                        return;
                    }

                    // skip repeated progress reports for the same issue
                    if (null != currentIssueId && currentIssueId.equals(issueId)) {
                        // The stored value is a byte count, so a new report for the same issue
                        // passes whenever the transferred bytes differ.
                        if (currentProgress == transferedInBytes) {
                            return;
                        }
                    }

                    // The task callback receives the percentage, while observers below receive the
                    // byte count.
                    currentTask.notifyProgress(transferedInPercent);

                    for (DownloadObserver o : observers) {
                        o.onProgressChanged2(normalizeIssueId(issueId), transferedInBytes, getQueueSize(), getCurrentKiosk(), getQueuedIssues());
                    }
                    currentIssueId = issueId;
                    currentProgress = transferedInBytes;

                }
            }

            @Override
            public void onCompleted(String issueId, HashMap<String, Object> argv) {
                synchronized (lock) {
                    AppLogger.instance.debug("onCompleted : " + normalizeIssueId(issueId));

                    // Removes every queued task for the issue whatever its type, and each one gets
                    // onStarted through this filter.
                    removeMatching(new TaskFilter.FirstPartTaskFilter() {
                        @Override
                        public boolean matches(DownloadTask task) {
                            return task.isForIssue(normalizeIssueId(issueId));
                        }
                    });

                    notifyAllCanceled();

                    // Must run before startNextTask, because startTask does nothing while a
                    // current task is still set.
                    finishCurrentTask(issueId);

                    startNextTask();

                    // Called inside the lock after the next download has already been requested.
                    completionListener.onIssueCompleted(normalizeIssueId(issueId));

                    for (DownloadObserver observer : observers) {
                        observer.onCompleted2(normalizeIssueId(issueId), getQueueSize());
                    }
                }
            }

            @Override
            public void onFirstPartCompleted(String issueId, HashMap<String, Object> argv, boolean isLast) {
                synchronized (lock) {
                    AppLogger.instance.debug("onFirstPartCompleted : " + normalizeIssueId(issueId));
                    if (null == currentTask) {
                        AppLogger.instance.warn("invalid state");
                        return;
                    }

                    currentTask.notifyFirstPartCompleted();

                    for (DownloadObserver o : observers) {
                        o.onFirstPartCompleted2(normalizeIssueId(issueId));
                    }
                }
            }

            @Override
            public void onCanceled(String issueId, HashMap<String, Object> argv) {
                synchronized (lock) {
                    AppLogger.instance.debug("onCanceled : " + normalizeIssueId(issueId));

                    // The task is removed only while it is still the queue head. After a
                    // preemption the head is the newer task, so the canceled download stays
                    // queued, its callback is not told, and it resumes later.
                    removeMatching(new TaskFilter.CancelTaskFilter() {
                        @Override
                        public boolean matches(DownloadTask task) {
                            return task.matchesTask(taskQueue.peek()) && task.matchesTask(currentTask) && task.isForIssue(normalizeIssueId(issueId));
                        }
                    });

                    notifyAllCanceled();

                    finishCurrentTask(issueId);
                    startNextTask();

                    for (DownloadObserver o : observers) {
                        o.onCanceled2(normalizeIssueId(issueId), getQueueSize());
                    }
                }
            }

            @Override
            public void onExceptionOccurred(String issueId, HashMap<String, Object> argv, Exception exception) {
                synchronized (lock) {
                    AppLogger.instance.error("onExceptionOccurred : " + normalizeIssueId(issueId), exception);
                    String normalizedIssueId = normalizeIssueId(issueId);
                    CrashlyticsWrapper.instance.recordException(new Exception("issueId : " + normalizedIssueId, exception));

                    // Only the failing task is removed and gets onFailed; other queued tasks for
                    // the same issue remain and the next head starts.
                    removeMatching(new TaskFilter.ErrorTaskFilter(exception) {
                        @Override
                        boolean matches(DownloadTask task) {
                            return task.matchesTask(taskQueue.peek()) && task.matchesTask(currentTask);
                        }
                    });

                    notifyAllCanceled();

                    finishCurrentTask(issueId);
                    startNextTask();

                    for (DownloadObserver o : observers) {
                        o.onFailed(normalizeIssueId(issueId), exception, getQueueSize());
                    }
                }
            }
        });
    }

    private void registerSettingListener() {
        settingListener = new SettingManager.ZaveStorageChangeReceiver() {
            @Override
            public void onZaveStorageChanged(SettingManager.ZAVE_STORED_STORAGE from, SettingManager.ZAVE_STORED_STORAGE to) {
                AppLogger.instance.debug("onChanged");
                // Any storage location change stops every queued and running download.
                cancelAll(null);
            }
        };
        SettingManager.registerStorageChangeReceiver(settingListener);
    }

    private boolean hasCurrentTask() {
        return currentTask != null;
    }

    private boolean isCurrentIssue(String issueId) {
        return currentTask != null && currentTask.isForIssue(issueId);
    }

    private boolean isCurrentTask(DownloadTask task) {
        return currentTask != null && currentTask.matchesTask(task);
    }

    /**
     * Engine reports carry ids that are converted to kiosk ids before being compared with tasks or
     * passed to observers.
     */
    private String normalizeIssueId(String issueId) {
        return IssueKioskUtils.extractIssueId(issueId);
    }

    /**
     * Counts the running task as well, because it stays in the queue until an engine report
     * removes it.
     */
    public int getQueueSize() {
        return taskQueue.size();
    }

    public interface TaskCallback {
        void onStarted();
        void onFailed(Exception exception);
        void onCanceled();
        void onProgress(int progress);
        void onFirstPartCompleted3();
    }

    /**
     * True only when the running task has this exact type and kiosk id.
     */
    public boolean isCurrentDownload(DownloadType type, String issueId) {
        return currentTask != null && currentTask.matchesTypeAndIssue(type, issueId);
    }

    public interface CancelListener {
        void onCanceled();
    }

    /**
     * Every method is called while lock is held, with an engine id already converted to a kiosk
     * id.
     */
    public interface DownloadObserver {
        void onFailed(String issueId, Exception exception, int queueSize);
        void onCanceled2(String issuId, int queueSize);
        void onFirstPartCompleted2(String issueId);
        void onCompleted2(String issueId, int queueSize);
        void onProgressChanged2(String issueId, int progress, int queueSize, IssueKiosk currentKiosk, ArrayList<Issue> queuedIssue);
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public interface CompletionListener {
        void onIssueCompleted(String issueId);
    }
}
