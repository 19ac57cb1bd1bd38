/*
 * Receives a title's issues together with a connection error in one callback; the type carries
 * @Deprecated, so its uses draw compiler warnings.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Legacy callback for issue related requests
 *
 */
@Deprecated
public interface LegacyIssueListener {

    void onLegacyIssuesLoaded(Title title, List<Issue> issues, ConnectionError connectionError);

}
