/*
 * Checks that a Deduplicate in MATERIALIZE mode, put in a clause map under the Deduplicate class
 * key, is reported as materializing and not as logical elimination, and that its text form names
 * the mode.
 */
package query.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DeduplicateTest {

    @Test
    public void aMaterializeClauseIsFoundAmongTheClauses() {
        Map<Class<? extends Clause>, Clause<String>> clauses = new HashMap<>();
        Deduplicate<String> deduplicate = new Deduplicate<>(DeduplicateMode.MATERIALIZE);
        clauses.put(Deduplicate.class, deduplicate);

        assertTrue(Deduplicate.isMaterialize(clauses));
        assertFalse(Deduplicate.isLogicalElimination(clauses));
        assertEquals("deduplicate(MATERIALIZE)", deduplicate.toString());
    }
}
