/*
 * Adds a loaded callback to the failure callback; it takes the collections, an error value and an
 * extra boolean flag.
 */
package app.connection.callbacks;

import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface IssuesWithFlagListener extends IssuesListener {
    void onIssuesLoaded(List<PublicationCollection> issues, ConnectionError error, boolean flag);
}
