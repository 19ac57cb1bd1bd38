package query2;

import java.util.Collection;
import java.util.Iterator;

import predicate.QueryPredicate;
import query.Query;

public class OrQuery<O> extends BaseQuery<O> {

    /**
     * Whether this operation is 'exclusive'.
     */
    private final boolean exclusive;
    /**
     * The collection of queries.
     */
    private final Collection<Query<O>> queries;

    /**
     * Instantiate the or instance.
     *
     * @param queries The queries to 'or'
     */
    public OrQuery(Collection<Query<O>> queries) {
        this(queries, false);
    }

    /**
     * Instantiate one with and without exclusivity
     */
    public OrQuery(Collection<Query<O>> queries, boolean exclusive) {
        super(queries);

        // Require at least two child queries
        if (getChildCount() < 2) {
            // Counts predicates and sub queries together. For example, one predicate plus one sub
            // query passes.
            throw new IllegalStateException("An 'Or' query cannot have fewer than 2 child queries, " + queries.size() + " were supplied");
        }

        // Cache the exclusive value
        this.exclusive = exclusive;

        // Cache all of the queries
        this.queries = queries;
    }

    /**
     * Predicates are all tried before any sub query, whatever order they were supplied in. The
     * first match wins.
     */
    @Override
    public boolean matches(O item) {
        // Loop through the predicates
        for (QueryPredicate<O, ?> pred : super.getPredicates()) {
            if (pred.matches(item)) {
                // We take the first one that returns true
                return true;
            }
        }

        // Loop through the sub queries
        for (BaseQuery<O> subQuery : super.getSubQueries()) {
            if (subQuery.matches(item)) {
                // We take the first one that returns true
                return true;
            }
        }

        // We got nothing. We didn't match.
        return false;
    }

    @Override
    protected int computeHash() {
        // Want to get the hash of all queries, and append the exclusivity
        return this.queries.hashCode() * 31 + (exclusive ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        // Skip when referencing the same instance
        if (this == o) return true;
        // The other instance shouldn't be null, and should be the same class
        if (o == null || getClass() != o.getClass()) return false;
        // Cast the other object to compare's specifics
        OrQuery<?> orQuery = (OrQuery<?>) o;
        // Check against exclusivity and the child queries
        if (exclusive != orQuery.exclusive) return false;
        // Compares the collections as stored. Whether order matters depends on the collection type
        // the caller supplied.
        if (!queries.equals(orQuery.queries)) return false;
        // They matched. Return true.
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("or(");

        // For example, children a and b print as or(a, b).
        Iterator<Query<O>> iterator = queries.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }

        return sb.append(')').toString();
    }

    public boolean isExclusive() {
        return exclusive;
    }
}
