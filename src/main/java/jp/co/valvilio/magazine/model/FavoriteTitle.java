/*
 * Pairs an Issue with the time it was registered as a favorite, turning the given seconds into a
 * Date. Static helpers collect the issue IDs of a list and sort a list newest first by that date.
 * Equality and most accessors delegate to the wrapped Issue.
 */
package jp.co.valvilio.magazine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FavoriteTitle {

    private Issue issue;
    private Date registeredDate;

    public FavoriteTitle(Issue issue, long registered) {
        this.issue = issue;
        // registered is given in seconds
        registeredDate = new Date(registered * 1000);
    }

    /**
     * Keeps the input order and any duplicate IDs. The list must not be null.
     */
    public static List<String> toIssueIds(List<FavoriteTitle> favoriteTitles) {
        List<String> ids = new ArrayList<>();
        for (FavoriteTitle title : favoriteTitles) {
            ids.add(title.getIssue().getId());
        }
        return ids;
    }

    public Issue getIssue() {
        return issue;
    }

    public String getIssueName() {
        return issue.getName();
    }

    public Date getPublicationDate() {
        return issue.getPublicationDate();
    }

    public Title getTitle() {
        return issue.getTitle();
    }

    public boolean isEqual(FavoriteTitle another) {
        // Compares only the wrapped issues. The registration date plays no part.
        return issue.isEqual(another.getIssue());
    }

    /**
     * Sort {@link FavoriteTitle} items in descending order of {@link #registeredDate}.
     *
     * @param favoriteTitles the list to sort
     */
    public static void sortByRegisteredDate(List<FavoriteTitle> favoriteTitles) {
        if (favoriteTitles == null) {
            return;
        }

        Collections.sort(favoriteTitles, new Comparator<FavoriteTitle>() {
            @Override
            public int compare(FavoriteTitle title1, FavoriteTitle title2) {
                // Comparing title2 to title1 reverses the natural order. Example: registrations at
                // 100 s and 200 s sort as 200, then 100.
                return title2.registeredDate.compareTo(title1.registeredDate);
            }
        });
    }
}
