/*
 * Checks that ProofOfWork.solve returns a 16-character guess made of the prefix followed by
 * letters and digits, and that a zero time limit raises TimeoutStatsException.
 */
package jp.co.valvilio.sdtd.user.challenges.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProofOfWorkTest {

    @Test
    public void solveFindsAGuessStartingWithThePrefix() throws Exception {
        // Thirty seconds gives the search room to finish; only the shape of the guess is asserted.
        ProofOfWork.Result result = ProofOfWork.solve("abc", "1f", 42L, 30, TimeUnit.SECONDS);

        assertEquals(16, result.getGuess().length());
        assertTrue(result.getGuess().startsWith("abc"));
        assertTrue(result.getGuess().substring(3).matches("[A-Za-z0-9]+"));
    }

    @Test(expected = TimeoutStatsException.class)
    public void solveGivesUpWhenTheTimeRunsOut() throws Exception {
        // A limit of zero nanoseconds has already run out when the search begins.
        ProofOfWork.solve("abc", "1f", 42L, 0, TimeUnit.NANOSECONDS);
    }
}
