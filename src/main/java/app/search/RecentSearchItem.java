/*
 * Value object for a search term and the time it was recorded. equals and hashCode use only the
 * term, so two entries for the same term with different timestamps count as equal;
 * RecentSearchStore relies on this when it removes an older entry before re-adding a term.
 */
package app.search;

public final class RecentSearchItem {

    private String term;
    private long timestamp;

    public RecentSearchItem(String term, long timestamp) {
        this.timestamp = timestamp;
        this.term = term;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || RecentSearchItem.class != o.getClass()) {
            return false;
        }

        RecentSearchItem t = (RecentSearchItem) o;

        // A null term equals only another null term.
        return (term != null ? term.equals(t.term) : t.term == null);
    }

    public String getTerm() {
        return term;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        return term != null ? term.hashCode() : 0;
    }
}
