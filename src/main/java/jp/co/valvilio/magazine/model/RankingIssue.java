/*
 * Pairs a ranking record's position and issue id with an Issue that may be null, and maps the rank
 * to a background color resource.
 */
package jp.co.valvilio.magazine.model;

import java.util.Date;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.db.RankingInfo;
import jp.co.valvilio.magazine.util.AppLogger;

public class RankingIssue {

    private int rank;
    private String issueId;
    private Issue issue;

    public RankingIssue(RankingInfo rankingInfo, Issue issue) {
        rank = rankingInfo.getRank();
        issueId = rankingInfo.getIssueId();
        this.issue = issue;

        // A mismatch between the ranking's id and the issue's id is only logged, not rejected, so
        // getIssueId and getIssue().getId() can differ.
        if (issue != null && !issueId.equals(issue.getId())) {
            AppLogger.INSTANCE.log("issue id not match");
        }
    }

    public Issue getIssue() {
        return issue;
    }

    public String getIssueId() {
        return issueId;
    }

    /**
     * @return the publicationDate
     */
    public Date getPublicationDate() {
        // Returns null when no issue is attached instead of throwing.
        return issue == null ? null : issue.getPublicationDate();
    }

    public int getRank() {
        return rank;
    }

    /**
     * Returns a color resource id, not a resolved color. Any rank of 3 or below gets the high
     * background, and 4 and above get the low one.
     */
    public int getRankColor() {
        return (getRank() <= 3) ? R.color.ranking_item_order_high_background_color
                : R.color.ranking_item_order_low_background_color;
    }

    @Override
    public String toString() {
        if (issue != null) {
            return "RankingIssue{" +
                    "" +
                    ", rank=" + rank +
                    ", issueId='" + issueId + '\'' +
                    ", issue='" + issue.toString() + '\'' +
                    '}';
        } else {
            return "RankingIssue{" +
                    "" +
                    ", rank=" + rank +
                    ", issueId='" + issueId + '\'' +
                    ", issue='" + null + '\'' +
                    '}';
        }
    }
}
