/*
 * Loads items in two asynchronous stages, groups them by an issue key, fetches those issues, and
 * joins each item with its issue into the exposed data type. load calls loadAll, groups the items
 * with groupByKey, passes the group keys to fetchIssues, and then builds the result with
 * buildRemData in the order of the returned issues. Keys passed to remove while the last load was
 * not a full sync are kept in removedKeys and filtered out of later results until a full sync
 * clears them. An empty, null or failed stage ends the load with a null list and the CACHED
 * status.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.util.AppLogger;

/**
 * Provides a base for loading items and joining them with the issues they belong to.
 *
 * @param <AqfData> The ralvavan data type.
 * @param <RemData> The final data type exposed to the service.
 * @param <RemoveKey> The key used to remove an item.
 */
public abstract class AbstractSyncProvider<AqfData, RemData, RemoveKey> {

    /**
     * Keys removed since the last full sync. removeExisting drops joined items that match any of
     * them, so partial results do not bring back entries that were already deleted.
     */
    private List<RemoveKey> removedKeys = new ArrayList<RemoveKey>();
    /**
     * Starts true, so a remove before any load records no key. Each issue result in load sets it
     * again.
     */
    private boolean fullSync = true;

    /**
     * Items that share a group key go into one list in their input order. For example, items with
     * keys A, B, A give {A: [first, third], B: [second]}.
     */
    private Map<String, List<AqfData>> groupByKey(Collection<AqfData> items) {
        Map<String, List<AqfData>> groups = new HashMap<String, List<AqfData>>();
        for (AqfData item : items) {
            String issueId = getGroupKey(item);
            List<AqfData> group = groups.get(issueId);
            if (group == null) {
                group = new ArrayList<AqfData>();
                groups.put(issueId, group);
            }
            group.add(item);
        }
        return groups;
    }

    /**
     * Output order follows the issues list, then the item order within each group. A group whose
     * key matches no returned issue is dropped. An issue that appears twice in the list yields its
     * items twice.
     */
    private List<RemData> buildRemData(List<Issue> issues, Map<String, List<AqfData>> groups) {
        List<RemData> remDataList = new ArrayList<RemData>();
        for (Issue issue : issues) {
            List<AqfData> aqfDataList = groups.get(getIssueKey(issue));
            if (aqfDataList != null) {
                for (AqfData aqfData : aqfDataList) {
                    remDataList.add(toRemData(aqfData, issue));
                }
            }
        }
        return remDataList;
    }

    /**
     * Each item is compared with the removed keys until one matches, so the cost is items times
     * keys. Removal goes through the iterator so the list can change while it is walked.
     */
    private void removeExisting(List<RemData> remDataList) {
        Iterator<RemData> iter = remDataList.iterator();
        while (iter.hasNext()) {
            RemData data = iter.next();

            Iterator<RemoveKey> keyIter = removedKeys.iterator();
            while (keyIter.hasNext()) {
                if (isSameKey(data, keyIter.next())) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * The key is recorded only when the last load was not a full sync. The remote delete runs in
     * either case.
     */
    public void remove(RemoveKey key) {
        if (!fullSync) {
            removedKeys.add(key);
        }
        deleteRemote(key);
    }

    protected abstract void loadAll(LoadListener<List<AqfData>> callback);

    protected abstract String getGroupKey(AqfData item);

    protected abstract String getIssueKey(Issue issue);

    protected abstract void fetchIssues(List<String> issueIds, LoadListener<List<Issue>> callback);

    /**
     * Hook run once the issue stage reports its last call, with every group key, including keys
     * that had no issue. The default does nothing.
     */
    protected void onIssuesLoaded(Set<String> groupKeys, List<Issue> issues) {
    }

    protected abstract RemData toRemData(AqfData item, Issue issue);

    protected abstract boolean isSameKey(RemData item, RemoveKey key);

    protected abstract void deleteRemote(RemoveKey key);

    /**
     * Either stage may call its listener more than once. Each issue result that passes the checks
     * produces one call to callback.
     */
    public void load(final LoadListener<List<RemData>> callback) {
        loadAll(new LoadListener<List<AqfData>>() {

            @Override
            public void onLoaded(final List<AqfData> aqfDataList, final LoadStatus status, RemException exception) {

                // An empty item list is handled like a failure: the caller gets null with CACHED
                // and the exception, which may be null.
                if (aqfDataList == null || aqfDataList.isEmpty() || exception != null) {
                    callback.onLoaded(null, LoadStatus.CACHED, exception);
                    return;
                }

                // Kept final because the issue listener, which may run later and more than once,
                // reads these groups.
                final Map<String, List<AqfData>> groups = groupByKey(aqfDataList);

                fetchIssues(new ArrayList<String>(groups.keySet()), new LoadListener<List<Issue>>() {

                    @Override
                    public void onLoaded(List<Issue> issues, LoadStatus issueStatus, RemException exception) {
                        if (issues == null || issues.isEmpty() || exception != null) {
                            callback.onLoaded(null, LoadStatus.CACHED, exception);
                            return;
                        }

                        // A full sync needs both the item load and the issue load at their last call.
                        fullSync = status.isLastCall() && issueStatus.isLastCall();

                        // Removed keys are filtered only after the join, because isSameKey
                        // compares the joined data with the key.
                        List<RemData> remDataList = buildRemData(issues, groups);
                        removeExisting(remDataList);

                        // More calls follow if they follow either stage, but the other flags are
                        // copied from the issue status.
                        boolean moreCalls = status.hasMoreCalls() || issueStatus.hasMoreCalls();
                        // For example, a last-call item status and an issue status with more calls
                        // give moreCalls true. Every other flag comes from issueStatus.
                        LoadStatus combinedStatus = new LoadStatus.Builder(issueStatus)
                                .setMoreCalls(moreCalls)
                                .build();
                        callback.onLoaded(remDataList, combinedStatus, null);

                        AppLogger.instance.log(AbstractSyncProvider.this.toString() + " : " + remDataList.size() + " : " + fullSync);

                        // The list is cleared only after the caller has received a full-sync
                        // result, because that result already reflects the deletions.
                        if (fullSync) {
                            removedKeys.clear();
                        }
                        if (issueStatus.isLastCall()) {
                            onIssuesLoaded(groups.keySet(), issues);
                        }
                    }
                });
            }
        });
    }
}
