/*
 * Supplies a challenge on demand and reports request failures as IOException.
 */
package challenge;

import java.io.IOException;

public interface ChallengeSource {

    Challenge getChallenge() throws IOException;

}
