/*
 * Static factories for the queries and orderings used on indexed sets: predicates test one
 * attribute of an object, combinators wrap other queries, and ordering keys are gathered into a
 * comparator.
 */
package query;

import java.util.Arrays;
import java.util.regex.Pattern;

import attribute.Attribute;
import logical.AndQuery;
import option.Ordering;
import predicate.QueryPredicate;
import query2.NotQuery;
import query2.OrQuery;
import simple.EqualQuery;

/**
 * Builds the queries and orderings of indexed sets.
 */
public final class Queries {

    private Queries() {
    }

    public static <O, A> EqualQuery<O, A> equalTo(Attribute<O, A> attribute, A value) {
        return new EqualQuery<O, A>(attribute, value);
    }

    /** Matches the objects whose attribute value matches the regular expression as a whole. */
    public static <O> QueryPredicate<O, String> matching(final Attribute<O, String> attribute, String regex) {
        // The pattern is compiled once, when the query is built, so an invalid expression throws
        // then rather than on each match.
        final Pattern pattern = Pattern.compile(regex);
        return new QueryPredicate<O, String>() {
            @Override
            public boolean matches(O object) {
                String value = attribute.getValue(object);
                // A null value never matches, and matches() needs the whole value: "abc" fails
                // against "b" but passes against ".*b.*".
                return value != null && pattern.matcher(value).matches();
            }

            @Override
            public String toString() {
                return "matching(" + attribute + ", " + pattern + ")";
            }
        };
    }

    /** Matches the objects that have a value (not null) for the attribute. */
    public static <O, A> QueryPredicate<O, A> has(final Attribute<O, A> attribute) {
        return new QueryPredicate<O, A>() {
            @Override
            public boolean matches(O object) {
                return attribute.getValue(object) != null;
            }

            @Override
            public String toString() {
                return "has(" + attribute + ")";
            }
        };
    }

    @SuppressWarnings("unchecked")
    public static <O> AndQuery<O> and(Query<O> first, Query<O> second) {
        // Exactly two children, meeting AndQuery's minimum of two; the list keeps argument order,
        // which its equality compares.
        return new AndQuery<O>(Arrays.asList(first, second));
    }

    @SuppressWarnings("unchecked")
    public static <O> OrQuery<O> or(Query<O> first, Query<O> second) {
        // The same two-element list as in and, passed to OrQuery.
        return new OrQuery<O>(Arrays.asList(first, second));
    }

    public static <O> NotQuery<O> not(Query<O> query) {
        return new NotQuery<O>(query);
    }

    public static <O> Ordering.Key<O> ascending(Attribute<O, ? extends Comparable> attribute) {
        // false marks ascending; descending passes true, which Ordering uses to negate the
        // comparison.
        return new Ordering.Key<O>(attribute, false);
    }

    public static <O> Ordering.Key<O> descending(Attribute<O, ? extends Comparable> attribute) {
        return new Ordering.Key<O>(attribute, true);
    }

    @SafeVarargs
    public static <O> Ordering<O> orderBy(Ordering.Key<O>... keys) {
        return new Ordering<O>(keys);
    }

    /** The options of a retrieval: here, the order of its results. */
    public static <O> Ordering<O> queryOptions(Ordering<O> ordering) {
        // No wrapper is built: the options object is the ordering itself.
        return ordering;
    }
}
