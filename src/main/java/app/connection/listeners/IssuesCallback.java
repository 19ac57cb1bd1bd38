/*
 * Receives the Product2 issues for one title id, together with the ConnectionError status.
 */
package app.connection.listeners;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface IssuesCallback {
    void onIssuesReceived(String titleId, List<Product2> issues, ConnectionError error);
}
