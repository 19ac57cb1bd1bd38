/*
 * Receives the Source found for an issue, passed with that issue and an error in one call.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback for Issue Source related requests
 */

public interface IssueSourceListener {

    void onIssueSourceResult(Issue issue, Source source, ConnectionError error);

}
