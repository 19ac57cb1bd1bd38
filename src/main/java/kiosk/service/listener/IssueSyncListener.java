/*
 * Follows an issue sync: start, finish, failure and abort each name the requesting controller,
 * failure and abort also pass an error, and received issues arrive without either.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for issue sync requests
 */

public interface IssueSyncListener {

    void onIssuesReceived(List<Issue> issues);

    void onSyncFailed(KioskKitController requester, ConnectionError error);

    void onSyncAborted(KioskKitController requester, ConnectionError error);

    void onSyncFinished(KioskKitController requester);

    void onSyncStarted(KioskKitController requester);

}
