/*
 * Receives one page of a title's issues, passing the title, the issues, the page number and an
 * error together.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for issue page related requests
 */

public interface IssuePageListener {

    void onIssuesPaged(Title title, List<Issue> issues, int page, ConnectionError error);

}
