package jp.co.valvilio.api.rae.engine.model;

import android.os.Parcelable;

/**
 * Represents a solved challenge.
 */
@auto.parcelgson.AutoParcelGson
public abstract class SolvedChallenge implements Parcelable {

    /**
     * Page identifier.
     *
     * @return Identifier
     */
    public abstract String getPageId();


    /**
     * Challenge string.
     *
     * @return Challenge string
     */
    public abstract String getSealedEnvelope();

    /**
     * User response to the challenge.
     *
     * @return User response to the challenge.
     */
    public abstract String getGuess();

    /**
     * Returns a builder with nothing set, so build throws until all three setters have been
     * called.
     */
    public static SolvedChallengeBuilder builder() {
        return new AutoParcelGson_SolvedChallenge.Builder();
    }

    public abstract static class SolvedChallengeBuilder {

        public abstract SolvedChallengeBuilder setPageId(String pageId);

        public abstract SolvedChallengeBuilder setSealedEnvelope(String sealedEnvelope);

        public abstract SolvedChallengeBuilder setGuess(String guess);

        public abstract SolvedChallenge build();

    }

}
