/*
 * Fetches issue lists by kiosk id, the details of one issue, and a title by id. Titles arrive with
 * an integer error code, not a connection error object.
 */
package app.service2;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import app.callback.IssueDetailCallback;

public interface IssueRepository {

    void fetchIssues(String publKioskId, IssueDetailCallback callback);

    void fetchIssueDetails(Issue issue, IssueDetailCallback callback);

    void fetchTitle(String titleId, TitleCallback callback );

    interface TitleCallback {
        void onTitle(Title title, int error);
    }
}
