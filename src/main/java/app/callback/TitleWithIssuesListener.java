package app.callback;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Told a title, then its issues (CyneZaTitleDetailView's listener implements it,
 * TitleWithIssuesLoader calls it).
 */
public interface TitleWithIssuesListener {
    void onTitleLoaded(Title title, ConnectionError error);

    void onIssuesLoaded(List<IssueKiosk> issues, Title title, ConnectionError error);
}
