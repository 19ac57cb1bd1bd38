package query2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import predicate.QueryPredicate;
import query.Query;

/**
 * Contains all of the boiler plate and common code for Query implementations.
 *
 * @param <O> The class that this query operates against.
 */
public abstract class BaseQuery<O> implements Query<O> {

    /**
     * Contains all of the sub queries for this query. Useful for boolean queries.
     */
    private final List<BaseQuery<O>> subQueries = new ArrayList<>();
    /**
     * Contains all of the predicates for this query.
     */
    private final List<QueryPredicate<O, ?>> predicates = new ArrayList<>();
    /**
     * A cache of our hashcode
     */
    private int hashCache = 0;

    private final boolean hasSubQueries;
    private final boolean hasPredicates;
    private final int childCount;

    /**
     * Setup the queries for a given set of child queries.
     *
     * @param queries The queries to run
     */
    public BaseQuery(Collection<Query<O>> queries) {
        // Children are sorted by type and keep their supply order within each list. A null child
        // is neither type, so it fails here with an IllegalStateException.
        for (Query<O> q1 : queries) {
            if (q1 instanceof BaseQuery) {
                this.subQueries.add((BaseQuery<O>) q1);
            } else if (q1 instanceof QueryPredicate) {
                this.predicates.add((QueryPredicate) q1);
            } else {
                throw new IllegalStateException("Unexpected type of query: " + (q1 == null ? null : q1 + ", " + q1.getClass()));
            }
        }

        this.hasSubQueries = !this.subQueries.isEmpty();
        this.hasPredicates = !this.predicates.isEmpty();
        // Counts every supplied child. Any other type throws above, so this always equals the two
        // list sizes added together.
        this.childCount = queries.size();
    }

    @Override
    public int hashCode() {
        // Zero marks "not yet computed". That is why a computed zero is swapped for a fixed
        // non-zero value below; otherwise it would be recomputed on every call.
        int cache = hashCache;
        if (cache == 0) {
            cache = computeHash();
            // If we have the highly unlikeliest of hash collisions to exactly 0,
            // use a fixed non-zero value instead.
            if (cache == 0) cache = -976419167;
            hashCache = cache;
        }
        // Return the hashcode. This will only recompute the hash if it equals 0
        return cache;
    }

    /**
     * Compute and return the hashcode of the query. This will be cached after invocation.
     */
    protected abstract int computeHash();

    /**
     * Get the query's sub queries. May be an empty list, but never null.
     *
     * @return The query's sub queries
     */
    public List<BaseQuery<O>> getSubQueries() {
        // Returns the live list rather than a copy.
        return subQueries;
    }

    /**
     * Get the query's {@link QueryPredicate}s. May be an empty list, but never null.
     *
     * @return The query's {@link QueryPredicate}s
     */
    public List<QueryPredicate<O, ?>> getPredicates() {
        // Returns the live list rather than a copy.
        return predicates;
    }

    /**
     * Retrieve whether or not this query has sub queries.
     *
     * @return Whether we have sub queries
     */
    public boolean hasSubQueries() {
        return hasSubQueries;
    }

    /**
     * Retrieve whether or not this query has {@link QueryPredicate}s.
     *
     * @return Whether this query has predicates
     */
    public boolean hasPredicates() {
        return hasPredicates;
    }

    /**
     * Retrieve the child count.
     *
     * @return The number of child {@link Query}s that are attached to this query.
     */
    public int getChildCount() {
        return childCount;
    }

}
