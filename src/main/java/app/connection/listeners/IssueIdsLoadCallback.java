/*
 * Receives a titleIds list, a list of Product2 issues, a boolean flag and the ConnectionError
 * status.
 */
package app.connection.listeners;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface IssueIdsLoadCallback {
    void onIssueIdsLoaded(List<String> titleIds, List<Product2> issues, boolean flag, ConnectionError error);
}
