/*
 * Callback reporting that a list of publication collections failed, with the connection error.
 */
package app.connection.callbacks;

import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface ListListener {
    void onListFailed(List<PublicationCollection> items, ConnectionError error);
}
