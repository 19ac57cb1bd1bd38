/*
 * Concrete immutable SolvedChallenge holding three strings, all of which must be non-null, with
 * value equality, hashing, Parcel round-tripping and a Builder. Instances come either from
 * Builder.build() or from CREATOR reading a Parcel, and both paths end in the private
 * three-argument constructor, which rejects nulls, so every instance has all three fields set.
 * writeToParcel and the Parcel constructor must keep the same field order: pageId, sealedEnvelope,
 * guess. The SerializedName annotations tie the fields to the Gson JSON keys pageIdentifier,
 * challengeId and challengeResult.
 */
package jp.co.valvilio.api.rae.engine.model;

final class AutoParcelGson_SolvedChallenge extends SolvedChallenge {

    /**
     * Android looks up this public static field by name to rebuild instances; createFromParcel
     * delegates to the private Parcel constructor, and newArray only allocates an empty array.
     */
    public static final android.os.Parcelable.Creator<AutoParcelGson_SolvedChallenge> CREATOR
        = new android.os.Parcelable.Creator<AutoParcelGson_SolvedChallenge>() {
        @Override
        public AutoParcelGson_SolvedChallenge createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_SolvedChallenge(in);
        }

        @Override
        public AutoParcelGson_SolvedChallenge[] newArray(int size) {
            return new AutoParcelGson_SolvedChallenge[size];
        }
    };

    /**
     * Passed to every readValue call in the Parcel constructor so that values read back resolve
     * against this class's loader.
     */
    private static final ClassLoader classLoader = AutoParcelGson_SolvedChallenge.class.getClassLoader();

    @com.google.gson.annotations.SerializedName("pageIdentifier")
    private final String pageId;
    @com.google.gson.annotations.SerializedName("challengeId")
    private final String sealedEnvelope;
    @com.google.gson.annotations.SerializedName("challengeResult")
    private final String guess;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any SolvedChallenge and reads it through its getters, not only this class; no
        // null guards are needed on this side because the constructor forbids null fields.
        if (o instanceof SolvedChallenge) {
            SolvedChallenge that = (SolvedChallenge) o;
            return (this.pageId.equals(that.getPageId()))
                    && (this.sealedEnvelope.equals(that.getSealedEnvelope()))
                    && (this.guess.equals(that.getGuess()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each field's hash in declaration order, so objects
        // that are equal under equals always hash alike, while swapping two field values generally
        // changes the result.
        int h = 1;
        h *= 1000003;
        h ^= pageId.hashCode();
        h *= 1000003;
        h ^= sealedEnvelope.hashCode();
        h *= 1000003;
        h ^= guess.hashCode();
        return h;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(pageId);
        dest.writeValue(sealedEnvelope);
        dest.writeValue(guess);
    }

    /**
     * Each null check runs before its assignment, so the first null argument, in the order pageId,
     * sealedEnvelope, guess, is the one named in the NullPointerException.
     */
    private AutoParcelGson_SolvedChallenge(
            String pageId,
            String sealedEnvelope,
            String guess) {
        if (pageId == null) {
            throw new NullPointerException("Null pageId");
        }
        this.pageId = pageId;
        if (sealedEnvelope == null) {
            throw new NullPointerException("Null sealedEnvelope");
        }
        this.sealedEnvelope = sealedEnvelope;
        if (guess == null) {
            throw new NullPointerException("Null guess");
        }
        this.guess = guess;
    }

    private AutoParcelGson_SolvedChallenge(android.os.Parcel in) {
        this(
            (String) in.readValue(classLoader),
            (String) in.readValue(classLoader),
            (String) in.readValue(classLoader)
        );
    }

    @Override
    public String getGuess() {
        return guess;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getSealedEnvelope() {
        return sealedEnvelope;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SolvedChallenge{"
                + "pageId=" + pageId + ", "
                + "sealedEnvelope=" + sealedEnvelope + ", "
                + "guess=" + guess
                + "}";
    }

    static final class Builder extends SolvedChallenge.SolvedChallengeBuilder {
        private String pageId;
        private String sealedEnvelope;
        private String guess;
        /**
         * Bit 0 marks pageId, bit 1 sealedEnvelope and bit 2 guess; a setter sets its bit even
         * when passed null, and that null then passes the flag check in build() but fails in the
         * constructor.
         */
        private final java.util.BitSet presentFlags = new java.util.BitSet();

        @Override
        public SolvedChallenge build() {
            // Example: after only setPageId, cardinality is 1, so the loop reports the unset bits
            // 1 and 2 and throws Missing required properties: sealedEnvelope guess.
            if (presentFlags.cardinality() < 3) {
                String[] propertyNames = {"pageId", "sealedEnvelope", "guess",};
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    if (!presentFlags.get(i)) {
                        builder.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_SolvedChallenge(
                pageId,
                sealedEnvelope,
                guess);
        }

        @Override
        public SolvedChallenge.SolvedChallengeBuilder setGuess(String guess) {
            this.guess = guess;
            presentFlags.set(2);
            return this;
        }

        @Override
        public SolvedChallenge.SolvedChallengeBuilder setPageId(String pageId) {
            this.pageId = pageId;
            presentFlags.set(0);
            return this;
        }

        @Override
        public SolvedChallenge.SolvedChallengeBuilder setSealedEnvelope(String sealedEnvelope) {
            this.sealedEnvelope = sealedEnvelope;
            presentFlags.set(1);
            return this;
        }
    }

}
