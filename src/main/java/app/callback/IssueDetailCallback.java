package app.callback;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Told an issue, or the issues of its title, once loaded (written for the part, from
 * CyneZaIssueDetailView's overrides and TitleIssueProvider's calls).
 */
public interface IssueDetailCallback {
    void onIssueLoaded(IssueKiosk issue, ConnectionError error);

    void onIssuesLoaded(List<IssueKiosk> issues, ConnectionError error);
}
