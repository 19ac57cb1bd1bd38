/*
 * Callback told which IssueKiosk the user selected.
 */
package app.kiosk2;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public interface IssueKioskListener {
    public void onIssueSelected(IssueKiosk issue);
}
