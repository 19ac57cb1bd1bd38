/*
 * Checks OrQuery and NotQuery. An OR of "not above 2" and "above 10" matches by value, and its
 * children are split into predicates and sub-queries. Building either query with unsuitable
 * children throws IllegalStateException.
 */
package query2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import predicate.QueryPredicate;
import query.Query;

public class BooleanQueriesTest {

    private static QueryPredicate<Integer, Integer> greaterThan(final int bound) {
        return value -> value > bound;
    }

    @Test
    public void orMatchesWhenAnyChildMatchesAndNotInvertsIt() {
        OrQuery<Integer> smallOrLarge = new OrQuery<>(Arrays.<Query<Integer>>asList(
                new NotQuery<>(greaterThan(2)), greaterThan(10)));

        // Traced: for 1, not (1 > 2) is true; for 11, 11 > 10 is true; for 5, 5 > 2 makes the
        // NotQuery false and 5 > 10 is false, so no child matches.
        assertTrue(smallOrLarge.matches(1));
        assertTrue(smallOrLarge.matches(11));
        assertFalse(smallOrLarge.matches(5));
        // The bare greaterThan(10) is counted as a predicate and the NotQuery as a sub-query, one
        // each.
        assertEquals(1, smallOrLarge.getPredicates().size());
        assertEquals(1, smallOrLarge.getSubQueries().size());
    }

    @Test(expected = IllegalStateException.class)
    public void orNeedsTwoChildren() {
        // A single child is too few, even though it is a valid predicate.
        new OrQuery<>(Collections.<Query<Integer>>singletonList(greaterThan(1)));
    }

    @Test(expected = IllegalStateException.class)
    public void childThatIsNeitherPredicateNorBooleanQueryIsRefused() {
        // Typed as plain Query, this lambda is neither a QueryPredicate nor a boolean query, so
        // NotQuery refuses it.
        Query<Integer> plain = value -> true;
        new NotQuery<>(plain);
    }
}
