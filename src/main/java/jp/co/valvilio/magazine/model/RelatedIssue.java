/*
 * Holds an issue with its recommendation rank and sorts lists by that rank, lowest first.
 */
package jp.co.valvilio.magazine.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RelatedIssue {

    private Issue issue;
    private int recommendationOrder;

    public RelatedIssue(Issue issue, int recommendationOrder) {
        this.issue = issue;
        this.recommendationOrder = recommendationOrder;
    }

    /**
     * @return the issue
     */
    public Issue getIssue() {
        return issue;
    }

    public static void sortByRecommendationOrder(List<RelatedIssue> relatedIssues) {
        if (relatedIssues == null) {
            return;
        }

        Collections.sort(relatedIssues, new Comparator<RelatedIssue>() {
            @Override
            public int compare(RelatedIssue lhs, RelatedIssue rhs) {
                // Integer.compare avoids the overflow that subtracting extreme orders could cause.
                return Integer.compare(lhs.recommendationOrder, rhs.recommendationOrder);
            }
        });
    }

    /**
     * Issue does not override equals, so this is true only when both wrap the same Issue object.
     */
    public boolean isEqual(RelatedIssue other) {
        return this.issue.equals(other.issue);
    }
}
