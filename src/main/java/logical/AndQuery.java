/*
 * Combines two or more child queries with a logical and: an item matches only when each of the
 * base class's predicates and sub-queries matches it. Equality and hash both go by the child
 * collection.
 */
package logical;

import java.util.Collection;

import predicate.QueryPredicate;
import query.Query;
import query2.BaseQuery;

/**
 * Matches the objects that every child query matches.
 */
public class AndQuery<O> extends BaseQuery<O> {

    private final Collection<Query<O>> queries;

    public AndQuery(Collection<Query<O>> queries) {
        super(queries);
        if (getChildCount() < 2) {
            throw new IllegalStateException("An 'And' query cannot have fewer than 2 child queries, " + queries.size() + " were supplied");
        }
        this.queries = queries;
    }

    @Override
    public boolean matches(O item) {
        // Predicates are checked before sub-queries, and the first miss returns at once, so the
        // children after it are not evaluated.
        for (QueryPredicate<O, ?> pred : getPredicates()) {
            if (!pred.matches(item)) {
                return false;
            }
        }
        for (BaseQuery<O> subQuery : getSubQueries()) {
            if (!subQuery.matches(item)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int computeHash() {
        return queries.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Collection equality decides; for the lists that Queries builds it depends on order, so
        // and(a, b) and and(b, a) are not equal.
        return queries.equals(((AndQuery<?>) o).queries);
    }

    @Override
    public String toString() {
        // Two children print as and(x, y).
        StringBuilder sb = new StringBuilder("and(");
        String separator = "";
        for (Query<O> query : queries) {
            sb.append(separator).append(query);
            separator = ", ";
        }
        return sb.append(')').toString();
    }
}
