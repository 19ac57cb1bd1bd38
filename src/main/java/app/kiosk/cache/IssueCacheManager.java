/*
 * Keeps downloaded issues under a size limit stored in shared preferences by deleting issue
 * folders after downloads complete. A finished download calls onCompleted, which looks up the
 * issue off the UI thread and, if found, calls startLoad; that runs refreshCache on the shared
 * executor. refreshCache picks eviction candidates, drops protected ones, totals the sizes of all
 * downloaded issues, then either lets the application listener evict or calls evictOverLimit. The
 * candidate list, size map and total are shared fields that refreshCache writes and evictOverLimit
 * consumes and clears.
 */
package app.kiosk.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ioutils.ByteSizeFormat;
import app.support.CacheDirs;
import app.support.QuestionDialogHost;

public class IssueCacheManager extends QuestionDialogHost implements ZaveDownloadManager.ZaveDownloadManagerListener {

    /**
     * Process-wide single instance, created lazily by getInstance.
     */
    protected static IssueCacheManager instance;

    /**
     * Shared by all load tasks; a single-thread executor runs queued refreshes one after another.
     */
    protected static IExecutor executor = new SingleThreadExecutor();

    /**
     * Preference key read by getMemoryLimit; the stored value is compared directly with the summed
     * zave sizes.
     */
    private static String MEMORY_LIMIT_KEY = "KioskMemoryMaxLimit";

    /**
     * Id of the download that triggered the running refresh; its issue is protected from eviction
     * unless it is the only candidate, and it is reset to null once a refresh ends.
     */
    protected String currentZaveId;
    /**
     * Eviction candidates in eviction order, filled by refreshCache and emptied by evictOverLimit.
     */
    protected List<Issue> cachedIssues;
    /**
     * Sum of the positive zave sizes of all downloaded issues; evictOverLimit lowers it as it
     * deletes.
     */
    protected float totalCachedSize;
    /**
     * Zave size per issue id, holding only issues whose size is above zero.
     */
    protected HashMap<String, Float> issueSizes;
    protected ZaveDownloadManager zaveDownloadManager;
    protected List<CacheObserver> observers;
    /**
     * Optional application hook; when null, only the protected current issue is kept from
     * eviction, and evictOverLimit does the deleting.
     */
    protected IssueCacheListener listener2;

    protected Task<Void, Void> loadTask;

    protected IssueCacheManager(Context context) {
        super(context);

        zaveDownloadManager = ZaveDownloadManager.getInstance(this.context);
        zaveDownloadManager.addListener(this);
        cachedIssues = new ArrayList<Issue>();
        issueSizes = new HashMap<String, Float>();
        observers = new ArrayList<CacheObserver>();

        // Orders issues by ascending publication date.
        issueDateComparator = new Comparator<Issue>() {
            @Override
            public int compare(Issue first, Issue second) {
                long timeDiff = first.getPublicationDate().getTime() - second.getPublicationDate().getTime();

                return timeDiff > 0 ? 1 : -1;
            }
        };
    }

    public static IssueCacheManager getInstance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's context, so a short-lived
            // context is not retained by the singleton.
            instance = new IssueCacheManager(context.getApplicationContext());
        }
        return instance;
    }
    /**
     * Reports the issues deleted in one evictOverLimit pass, which may be an empty list.
     */
    private void notifyIssuesRemoved(List<Issue> issues) {
        if(listener2 != null) {
            listener2.onIssuesEvicted(issues);
        }
    }

    /**
     * Adds an observer to the cache.
     * @param observer the observer to add.
     */
    public void addObserver(CacheObserver observer) {
        // Observers equal to one already added are ignored, so each is notified once per change.
        if(!observers.contains(observer)) {
            observers.add(observer);
        }
    }
    /**
     * Trigger eviction manually.
     **/
    public void refreshCache() {
        // A limit of zero or below, including the default -1 when none is stored, turns eviction
        // off; only currentZaveId is cleared.
        final long memoryLimit = getMemoryLimit();

        if (memoryLimit > 0) {

            List<Issue> issuesForEviction = new ArrayList<Issue>();
            final List<Issue> excludedIssues = new ArrayList<Issue>(); // issues which can't be evicted

            List<Issue> custom = new ArrayList<Issue>();
            // The application may supply its own candidate list; a non-empty one replaces the
            // computed read, started, unopened order entirely.
            if(listener2 != null) {
                // fill info from application
                SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                    @Override
                    public void run() {
                        custom.addAll(listener2.getCachedIssues());
                    }
                });
            }
            if(custom.size() > 0) {
                issuesForEviction.addAll(custom);
            } else {
                // insert read issues first, then started issues, then unopened issues
                issuesForEviction.addAll(collectReadableIssues());
            }

            // With no candidates nothing is recalculated and currentZaveId stays set; the load
            // task's postExecute clears it.
            if (issuesForEviction.size() > 0) {
                // get the issue whose download triggered this refresh
                final Issue currentIssue = kioskManager.getIssueIfAvailable(currentZaveId);

                // The UI-thread loop reads this copy; issuesForEviction is pruned only after
                // postAndWaitInUI returns.
                final List<Issue> selected = new ArrayList<Issue>();
                selected.addAll(issuesForEviction);
                SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                    @Override
                    public void run() {
                        // Example: candidates [A, B] with A the just-downloaded issue puts A in
                        // excludedIssues; with only [A], A is still passed to shouldKeep. Any
                        // issue for which shouldKeep returns false is excluded as well.
                        for(Issue issue : selected) {
                            // current issue cannot be deleted (except the only issue)
                            if(currentIssue != null &&
                                currentIssue.getId().equalsIgnoreCase(issue.getId()) &&
                                selected.size() != 1) {
                                excludedIssues.add(issue);
                            } else if(listener2 != null) {
                                if(!listener2.shouldKeep(issue)) {
                                    excludedIssues.add(issue);
                                }
                            }
                        }
                    }
                });
                // remove drops the first equal element, so each excluded issue leaves the
                // candidates once.
                if (excludedIssues.isEmpty() == false) {
                    for (Issue issue : excludedIssues) {
                        issuesForEviction.remove(issue);
                    }
                }


                // From here on, eviction order is the candidate order, e.g. read issues before
                // started ones.
                cachedIssues.clear();
                cachedIssues.addAll(issuesForEviction);
                currentZaveId = null;

                // Sizes cover every downloaded issue, not just candidates, so protected issues
                // still count toward the total that must fall under the limit.
                List<String> issuesZaveIds = ZaveDownloadManager.getInstance(context).getDownloadedZaves(CacheDirs.issuesDir);
                Set<String> issuesZaveIdsUnique = new HashSet<String>();
                issuesZaveIdsUnique.addAll(issuesZaveIds);

                List<Issue> allIssuesFromDb = kioskManager.getIssuesByIds(issuesZaveIdsUnique, null, null);

                // If no downloaded issue is found in the database, sizes keep their old values and
                // nothing is evicted in this pass.
                if (allIssuesFromDb != null && allIssuesFromDb.size() > 0) {
                    HashMap<String, Float> tempIssuesSize = new HashMap<String, Float>();
                    float totalSize = 0f;
                    for (Issue issue : allIssuesFromDb) {
                        float zaveSize = ZaveDownloadManager.getInstance(context).getSize(issue.getId());

                        // Zero or negative sizes are skipped, leaving such issues out of both the
                        // map and the total.
                        if (zaveSize > 0.0f) {
                            tempIssuesSize.put(issue.getId(), zaveSize);
                            totalSize += zaveSize;
                        }
                    }

                    issueSizes.clear();
                    issueSizes.putAll(tempIssuesSize);
                    totalCachedSize = totalSize;
                    SafeHandler.getInstance().postAndWaitInUI(new Runnable(){
                        @Override
                        public void run() {
                            // An application that evicts itself is asked to only when candidates
                            // remain and the total exceeds the limit; otherwise evictOverLimit
                            // runs and applies the same checks in its loop.
                            if(listener2 != null && listener2.isMemoryFull()) {
                                if (cachedIssues.size() > 0 && totalCachedSize > memoryLimit) {
                                    listener2.evictIssues();
                                }
                            } else {
                                evictOverLimit();
                            }
                        }
                    });
                }
            }
        } else {
            currentZaveId = null;
        }
    }
    /**
     * Starts a load task.
     * @param zaveId the id of the zave which start the load process.
     */
    protected void startLoad(final String zaveId) {
        // doInBackground records the triggering id before refreshing so refreshCache can protect
        // that issue; postExecute clears it again even if the refresh returned early.
        loadTask = new Task<Void, Void>(null) {
            @Override
            public Void doInBackground() {
                currentZaveId = zaveId;
                refreshCache();
                return null;
            }

            @Override
            public void postExecute(Void param) {
                currentZaveId = null;
            }
        };
        loadTask.executeOnExecutor(executor);
    }
    /**
     * Collects the downloaded issues: read issues first, then started issues, then unopened issues.
     * @return List<Issue>
     */
    protected List<Issue> collectReadableIssues() {
        // The id list may repeat entries; the set queries each id once.
        List<String> issuesZaveIds = ZaveDownloadManager.getInstance(context).getDownloadedZaves(CacheDirs.issuesDir);
        Set<String> issuesZaveIdsUnique = new HashSet<String>();
        issuesZaveIdsUnique.addAll(issuesZaveIds);

        // sort by read date
        HashMap<String, Boolean> sortedBy =  new HashMap<String, Boolean>();
        // Each group below keeps the order returned for this readDate sort.
        sortedBy.put("readDate", true);

        final List<Issue> allIssuesFromDb = kioskManager.getIssuesByIdsFiltered(issuesZaveIdsUnique, sortedBy);
        List<Issue> read = new ArrayList<Issue>();
        List<Issue> unopened = new ArrayList<Issue>();
        List<Issue> started = new ArrayList<Issue>();

        if (allIssuesFromDb != null && allIssuesFromDb.size() > 0) {
            for (Issue issue : allIssuesFromDb) {
                // isRead takes precedence; an unread issue with a read date counts as started, one
                // without as unopened. Example: read X, unread Y with a date, unread Z without
                // gives [X, Y, Z].
                if (issue.isRead()) {
                    read.add(issue);
                } else if (!issue.isRead() && issue.getReadDate() != null) {
                    started.add(issue);
                } else if (!issue.isRead() && issue.getReadDate() == null) {
                    unopened.add(issue);
                }
            }
        }
        List<Issue> inOrder = new ArrayList<Issue>();
        inOrder.addAll(read); // first read issues
        inOrder.addAll(started); // then started issues
        inOrder.addAll(unopened); // finally unopened issues
        return inOrder;
    }

    public long getMemoryLimit() {
        // Returns -1 when no limit has been stored, which disables eviction in refreshCache.
        return context.getSharedPreferences("KioskMemoryPreferences", Context.MODE_PRIVATE).getLong(MEMORY_LIMIT_KEY, -1);
    }

    /**
     * Notify observers of a cache change.
     */
    protected void notifyObservers() {
        // Called after each evictOverLimit pass, even when nothing was deleted.
        for(CacheObserver observer: observers) {
            observer.onCacheChanged();
        }
    }

    /**
     * Processes the stored files of an evicted issue on a low-priority background thread.
     **/
    protected void cacheIssue(final Issue issue) {

        // Deletes the issue's folder under the issues cache path on a separate thread at one below
        // normal priority, so evictOverLimit returns before the files are gone.
        Thread t = new Thread(new Runnable() {
            public void run() {
                ByteSizeFormat.deletePath(CacheDirs.getIssuesPath(context.getApplicationContext(), issue.getId()));
            }
        });
        t.setPriority(Thread.NORM_PRIORITY - 1);
        t.start();
    }

    /**
     * Clear issues if total cache size is above limit.
     */
    public void evictOverLimit() {

        // Reads the limit again rather than taking the value refreshCache used.
        long memoryLimit = getMemoryLimit();
        List<Issue> cleanedIssues = new ArrayList<Issue>();

        int i = 0;
        // Deletes candidates in order until the total is at or below the limit. Example: limit
        // 100, total 130, sizes A 20, B 15, C 40: A leaves 110, B leaves 95, the loop stops, A and
        // B are reported and C stays. An issue with no recorded size is deleted without lowering
        // the total.
        while (i < cachedIssues.size() && totalCachedSize > memoryLimit) {
            Issue issue = cachedIssues.get(i);
            cacheIssue(issue);
            Float issueSize = issueSizes.get(issue.getId());
            if (issueSize != null) {
                totalCachedSize -= issueSize;
            }
            cleanedIssues.add(issue);
            i++;
        }
        // State is reset after each pass, so the next refresh rebuilds candidates and sizes.
        notifyIssuesRemoved(cleanedIssues);
        notifyObservers();
        currentZaveId = null;
        issueSizes.clear();
        cachedIssues.clear();
    }

    private Comparator<Issue> issueDateComparator;

    @Override
    public void onCompleted(final String zaveId, HashMap<String, Object> extraData) {
        // The issue lookup runs in the background; onPostExecute runs on the UI thread and starts
        // a load only when the issue is known, ignoring other completed downloads.
        new AsyncTask<Void, Void, Void>() {
            Issue issue;

            @Override
            protected Void doInBackground(Void... params) {
                issue = kioskManager.getIssueIfAvailable(zaveId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (issue != null) {
                    startLoad(zaveId);
                }
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Only full completion triggers a refresh; this and the following callbacks do nothing.
     */
    @Override
    public void onFirstPartCompleted(String zaveId, HashMap<String, Object> extraData, boolean isFirstPart) {
    }

    @Override
    public void onCanceled(String zaveId, HashMap<String, Object> extraData) {
    }

    @Override
    public void onExceptionOccurred(String zaveId, HashMap<String, Object> extraData, Exception e) {
    }

    @Override
    public void onProgressChanged(String zaveId, HashMap<String, Object> extraData, int zaveProgress, int totalProgress) {
    }
}
