/*
 * Fetches kiosk issue data by id, either a single kiosk or its issues, through one callback that
 * carries the result and any connection error.
 */
package app.service2;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

public interface IssueService {
    interface IssueCallback {
        void onIssue(IssueKiosk issueKiosk, ConnectionError connectionError);
    }

    void fetchKiosk(String kioskIssueId, IssueCallback issueCallback);
    void fetchKioskIssues(String issueId, IssueCallback callback);
}
