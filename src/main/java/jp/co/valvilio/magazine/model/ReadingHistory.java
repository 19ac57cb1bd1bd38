/*
 * Links an issue to the time it was last read and sorts such entries with the most recent read
 * first.
 */
package jp.co.valvilio.magazine.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReadingHistory {

    private Issue issue;
    private Date lastReadDate;

    public ReadingHistory(Issue issue, long lastReadTimestamp) {
        this.issue = issue;
        // The timestamp is in seconds and Date takes milliseconds, so 60 becomes 60000 ms.
        lastReadDate = new Date(lastReadTimestamp * 1000);
    }

    /**
     * @return the endPublicationDate
     */
    public Date getEndPublicationDate() {
        // Delegates to the issue, so issue must be non-null here and in getIssueId and isEqual.
        return issue.getEndPublicationDate();
    }

    /**
     * @return the issue
     */
    public Issue getIssue() {
        return issue;
    }

    /**
     * @return the id
     */
    public String getIssueId() {
        return issue.getId();
    }

    /**
     * @return the lastReadDate
     */
    public Date getLastReadDate() {
        return lastReadDate;
    }

    public static void sortByLastReadDate(List<ReadingHistory> readingHistories) {
        if (readingHistories == null) {
            return;
        }

        Collections.sort(readingHistories, new Comparator<ReadingHistory>() {
            @Override
            public int compare(ReadingHistory lhs, ReadingHistory rhs) {
                // Comparing rhs to lhs gives descending order, with the newest read first.
                return rhs.getLastReadDate().compareTo(lhs.getLastReadDate());
            }
        });
    }

    /**
     * Two histories match when their issues share an id, whatever their read dates.
     */
    public boolean isEqual(ReadingHistory other) {
        return this.issue.isEqual(other.getIssue());
    }
}
