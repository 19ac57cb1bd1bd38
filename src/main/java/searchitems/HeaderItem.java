package searchitems;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import items.ItemIdentifiable;

/**
 * The head row of an issue's page search: the issue searched in and its cover's width to height
 * ratio.
 */
public class HeaderItem implements ItemIdentifiable {
    private IssueKiosk issue;
    private float coverRatio;

    public IssueKiosk getIssue() {
        return issue;
    }

    public void setIssue(IssueKiosk issue) {
        this.issue = issue;
    }

    public float getCoverRatio() {
        return coverRatio;
    }

    public void setCoverRatio(float coverRatio) {
        this.coverRatio = coverRatio;
    }

    @Override
    public String getItemId() {
        return "header:" + (issue != null ? issue.getId() : null);
    }
}
