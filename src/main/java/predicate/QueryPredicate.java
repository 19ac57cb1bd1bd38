package predicate;

import query.Query;

/**
 * A query on one attribute (of type A) of objects of type O: the leaves that boolean queries
 * combine.
 */
public interface QueryPredicate<O, A> extends Query<O> {
}
