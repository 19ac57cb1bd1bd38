/*
 * Callback for reporting that loading the offers of a shelf failed, with its error.
 */
package app.connection.callbacks;

import com.ralvavan.dp.connection.model.Offer;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface EntriesListener {
    void onEntriesFailed(String shelfId, List<Offer> offers, ConnectionError error);
}
