/*
 * Describes a fetched challenge by its page, sealed envelope and computed guess.
 */
package challenge;

public interface Challenge {

    String getPageId();

    String getSealedEnvelope();

    String getGuess();

}
