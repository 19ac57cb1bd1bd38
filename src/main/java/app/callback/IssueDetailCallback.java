package app.callback;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Told an issue, or the issues of its title, once loaded (CyneZaIssueDetailView implements it,
 * TitleIssueProvider calls it).
 */
public interface IssueDetailCallback {
    void onIssueLoaded(IssueKiosk issue, ConnectionError error);

    void onIssuesLoaded(List<IssueKiosk> issues, ConnectionError error);
}
