package query2;

import java.util.Collections;

import query.Query;

public class NotQuery<O> extends BaseQuery<O> {

    /**
     * The sub query
     */
    private final Query<O> query;

    /**
     * Instantiate the 'not' query.
     *
     * @param query      The query to negate
     */
    public NotQuery(Query<O> query) {
        // The parent constructor files the child as a sub query or a predicate, so a null query
        // throws before the field is set.
        super(Collections.singleton(query));

        this.query = query;
    }

    @Override
    public boolean equals(Object o) {
        // Skip when referencing the same instance
        if (this == o) return true;
        // The other instance shouldn't be null, and should be the same class
        if (o == null || getClass() != o.getClass()) return false;
        // Cast the other object
        NotQuery<?> notQuery = (NotQuery<?>) o;
        // Check against the query
        if (!query.equals(notQuery.query)) return false;

        // They match, so return true
        return true;
    }

    @Override
    public String toString() {
        return "not(" + query + ')';
    }

    @Override
    public boolean matches(O item) {
        // Negates the child directly, whichever of the two lists it was filed under.
        return !query.matches(item);
    }

    @Override
    protected int computeHash() {
        // Same hash as the child itself. not(q) and q still differ in equals because the classes
        // differ.
        return query.hashCode();
    }

	public Query<O> getQuery() {
		return query;
	}

}
