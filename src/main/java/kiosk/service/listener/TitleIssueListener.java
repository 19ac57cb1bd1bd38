/*
 * Receives titles and issues in one callback, with a flag telling whether the issue list is
 * complete and an error.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for request for titles and issues
 */

public interface TitleIssueListener {

    void onTitlesAndIssues(List<Title> titles, List<Issue> issues, boolean isIssueComplete, ConnectionError error);

}
