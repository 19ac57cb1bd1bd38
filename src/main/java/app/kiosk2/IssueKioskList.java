/*
 * Wrapper holding a list of IssueKiosk entries, exposed through a getter.
 */
package app.kiosk2;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public class IssueKioskList {
    private List<IssueKiosk> issues;

    public List<IssueKiosk> getIssues() {
        return issues;
    }
}
