package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders of issues, to combine with {@link ComparatorCriteria} and {@link ComparatorUtil}.
 */
public final class IssueComparator {

    /**
     * Oldest publication date first; issues without a date come first.
     */
    public static final Comparator<Issue> PUBLICATION_DATE_SORT = new Comparator<Issue>() {
        @Override
        public int compare(Issue lhs, Issue rhs) {
            Date left = lhs.getPublicationDate();
            Date right = rhs.getPublicationDate();
            if (left == null || right == null) {
                return left == right ? 0 : (left == null ? -1 : 1);
            }
            return left.compareTo(right);
        }
    };

    private IssueComparator() {
    }
}
