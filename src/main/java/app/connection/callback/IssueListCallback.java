/*
 * Receives a list of Product2 issues together with the ConnectionError status of loading them.
 */
package app.connection.callback;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface IssueListCallback {
    void onLoaded(List<Product2> issues, ConnectionError error);
}
