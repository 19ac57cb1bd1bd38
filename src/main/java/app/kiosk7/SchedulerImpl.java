/*
 * Coordinates issue loading through the restore service with one-time subscriber notification.
 * loadIssues forwards per-item progress and list results to the caller's listener. A failure whose
 * error type is NoError marks loading complete, resets the managers and passes the error to every
 * registered listener. All four setters must be called before loadIssues, because it and its
 * callbacks dereference the restore service and all three managers.
 */
package app.kiosk7;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import app.callback2.ResultCallback;
import app.issue.IssueManager;
import storemodels.ItemModel;
import catalog.FeaturedService;
import app.titles.TitleRepository;
import app.update.listeners.UpdateListener;

import kiosk.service.listener.ExtendedItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SchedulerImpl implements Scheduler {
    private FeaturedService subscriptionManager;
    private UpdateListener restoreService;
    private IssueManager issueManager;
    private CopyOnWriteArrayList<ErrorListener> titleListeners = new CopyOnWriteArrayList<>();
    private TitleRepository titleManager;
    /**
     * String values of subscribers already handled; markAsProcessed checks it, and resetState
     * empties it.
     */
    private CopyOnWriteArrayList<String> loadedIds = new CopyOnWriteArrayList<>();
    /**
     * Stays false until a load reports a NoError failure; until then subscribe ignores every
     * subscriber.
     */
    private boolean loadingComplete = false;
    /**
     * Product ids of items that failed in the current loadIssues run; it is cleared at the start
     * of each run, and getLoadedIds returns this same list, not a copy.
     */
    private List<String> loadedIssueIds = new ArrayList<>();

    public SchedulerImpl() {
    }

    /**
     * Returns true only the first time a value is seen, so callers act once per value; a duplicate
     * value returns false and is not added again.
     */
    private boolean markAsProcessed(Subscriber subscriber) {
        String value = subscriber.getValue();
        if (!this.loadedIds.contains(value)) {
            this.loadedIds.add(value);
            return true;
        }
        return false;
    }

    /**
     * Cancels subscriptions, restarts the issue service, refreshes titles and forgets handled
     * values, so values seen before the reset count as new.
     */
    private void resetState() {
        subscriptionManager.cancel();
        issueManager.restartService();
        titleManager.refresh();
        loadedIds.clear();
    }

    private void notifyError(ConnectionError error) {
        for (Scheduler.ErrorListener listener : titleListeners) {
            listener.onError(error);
            // Marking a listener that is also a Subscriber means a later subscribe call with the
            // same value does not call onSubscribed.
            if (listener instanceof Scheduler.Subscriber) {
                this.markAsProcessed((Subscriber) listener);
            }
        }
   }

    @Override
    public void setTitleManager(TitleRepository titleRepository) {
        // Set-once: while a manager is stored, later calls only print a stack trace and keep the
        // first one; the three setters below follow the same rule.
        if (this.titleManager == null) {
            this.titleManager = titleRepository;
        } else {
            new RuntimeException("KioskKit Title Manager " + this.titleManager.getClass() + " has already been set." + " Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setIssueManager(IssueManager issManager) {
        if (this.issueManager == null) {
            this.issueManager = issManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + this.issueManager.getClass() + " has already been set." + " Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setSubscriptionManager(FeaturedService subManager) {
        if (this.subscriptionManager == null) {
            this.subscriptionManager = subManager;
        } else {
            new RuntimeException("KioskKit Subscription Manager " + this.subscriptionManager.getClass() + " has already been set." + " Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setRestoreService(UpdateListener service) {
        if (this.restoreService == null) {
            this.restoreService = service;
        } else {
            new RuntimeException("KioskKit Restore Service " + this.restoreService.getClass() + " has already been set." + " Set this service only once when application is starting.").printStackTrace();
        }
    }


    @Override
    public void subscribe(Subscriber subscriber) {
        // Because of short-circuiting, nothing is recorded before loading completes, so the same
        // subscriber can still be notified after completion.
        if (this.loadingComplete && this.markAsProcessed(subscriber)) {
            subscriber.onSubscribed();
        }
    }

    @Override
    public void loadIssues(IssueLoadListener listener) {
        loadedIssueIds.clear();

        restoreService.onUpdate(new ExtendedItemListener() {
            @Override
            public void onFailed(ConnectionError error) {
                listener.onError(error);
                // Only a NoError failure finishes the run: the library request is issued, loading
                // is marked complete, the managers are reset and the listeners are told; any other
                // error reaches only the caller's listener.
                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    SchedulerImpl.this.issueManager.getIssuesForLibrary(0x103, -1, -1, null, new ResultCallback<List<IssueKiosk>>() {
                        @Override
                        public void onResult(List<IssueKiosk> issues, int stamp, ConnectionError loadError) {

                        }
                    });
                    SchedulerImpl.this.loadingComplete = true;
                    // resetState runs before notifyError, so the handled-value set is cleared
                    // before notified Subscribers are marked again.
                    SchedulerImpl.this.resetState();
                    SchedulerImpl.this.notifyError(error);
                }
            }

            @Override
            public void onListLoaded(List<ItemModel> items, ConnectionError error) {
                // A null list is reported as zero items.
                listener.onLoaded(items != null ? items.size() : 0, error);
            }

            @Override
            public void onItemFailed(ItemModel item, int index, int count, ConnectionError error) {
                // Only failed items are recorded, so getLoadedIds lists the product ids that
                // failed in this run.
                SchedulerImpl.this.loadedIssueIds.add(item.getProductId());
                // The zero-based index is reported as a one-based position; for example, index 0
                // of 5 becomes 1 of 5.
                listener.onProgress(false, index + 1, count);
            }

            @Override
            public void onItemChanged(ItemModel item, int index, int count) {
                listener.onProgress(true, index + 1, count);
            }
        });
    }

    @Override
    public void removeListener(ErrorListener titleStateListener) {
        if (titleListeners != null) {
            this.titleListeners.remove(titleStateListener);
        }
    }

    @Override
    public void addListener(ErrorListener titleStateListener) {
        // Duplicates are ignored, so a listener gets each error once.
        if (!titleListeners.contains(titleStateListener)) {
            this.titleListeners.add(titleStateListener);
        }
    }

    @Override
    public List<String> getLoadedIds() {
        return this.loadedIssueIds;
    }
}
