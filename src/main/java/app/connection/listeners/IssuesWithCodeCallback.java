/*
 * Extends IssuesCallback with onIssuesPageLoaded, which also receives a title id and issues, plus
 * an int code.
 */
package app.connection.listeners;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface IssuesWithCodeCallback extends IssuesCallback {
    void onIssuesPageLoaded(String titleId, List<Product2> issues, int code, ConnectionError error);
}
