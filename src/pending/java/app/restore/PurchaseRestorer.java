/*
 * Bridges a Scheduler taken from CyneZaManager to the Restorer contract, forwarding restored ids
 * and passing the scheduler's callbacks on to a RestoreCallback. Finished events are reduced to a
 * RestoreResult, progress passes through unchanged, and item errors pass on only the item id.
 */
package app.restore;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.cyneza.CyneZaManager;
import restorer.Restorer;
import scheduler.Scheduler;
import scheduler.SchedulerCallback;
import callback.RestoreCallback;

/**
 * Performs restore operations and maps results to UI-friendly callbacks.
 */
public class PurchaseRestorer implements Restorer {

    private Scheduler restoreService;

    /**
     * The scheduler is fetched once, so CyneZaManager must already be set up when this restorer
     * is built.
     */
    public PurchaseRestorer() {
        restoreService = CyneZaManager.getInstance().getPresentationFactory().getScheduler();
    }

    @Override
    public List<String> getRestoredIds() {
        return restoreService.getRestoredIds();
    }

    @Override
    public void restore(final RestoreCallback callback) {
        restoreService.restore(new SchedulerCallback() {
            @Override
            public void onFinished(ConnectionError error) {
                // NoError maps to NO_ERROR, NoTransactionsToRestore maps to NOTHING_TO_RESTORE,
                // and any other type maps to GENERIC_ERROR; error must be non-null because getType
                // is called on it directly.
                RestoreResult result = error.getType() == ConnectionError.ConnectionErrorType.NoError ? RestoreResult.NO_ERROR : error.getType() == ConnectionError.ConnectionErrorType.NoTransactionsToRestore ? RestoreResult.NOTHING_TO_RESTORE : RestoreResult.GENERIC_ERROR;
                callback.onRestoreResult(result);
            }

            @Override
            public void onProgress(boolean start, int remainingCount, int totalCount) {
                callback.onProgress(start, remainingCount, totalCount);
            }

            @Override
            public void onItemError(int itemID, ConnectionError error) {
                // The ConnectionError is dropped here, so callers see only which item failed.
                callback.onItemFailed(itemID);
            }
        });
    }
}
