/*
 * Callback reporting that a single publication collection failed, with its error.
 */
package app.connection.callbacks;

import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.service.error.ConnectionError;

public interface ItemListener {
    void onItemFailed(PublicationCollection item, ConnectionError error);
}
