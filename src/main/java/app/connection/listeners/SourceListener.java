/*
 * Receives the SourceInfo for one issue id, together with the ConnectionError status.
 */
package app.connection.listeners;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.service.error.ConnectionError;

public interface SourceListener {
    void onSourceLoaded(String issueId, SourceInfo source, ConnectionError error);
}
