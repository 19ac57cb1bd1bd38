/*
 * Callback for an issue load: per-item progress with one-based counters, errors, and the final
 * loaded count.
 */
package app.kiosk7;

import com.ralvavan.utils.service.error.ConnectionError;

public interface IssueLoadListener {
    void onProgress(boolean success, int currentIssue, int allIssues);

    void onError(ConnectionError error);

    void onLoaded(int numberOfLoadedItems, ConnectionError error);
}
