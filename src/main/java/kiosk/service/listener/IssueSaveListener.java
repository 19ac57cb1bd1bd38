package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for issue bulk save related requests
 */

public interface IssueSaveListener {

    /**
     * The domain key tells which store the issues were saved under.
     */
    void onIssuesSaved(List<Issue> issues, String domainKey, ConnectionError error);

}
