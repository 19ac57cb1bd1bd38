/*
 * Carries one purchase token behind a builder. newBuilder returns an empty Builder,
 * setPurchaseToken stores the value, and build creates an instance and fills its private field
 * through the package-private static setter.
 */
package billing;

/**
 * Holds a purchase token; instances are created through {@link Builder}.
 */
public final class PurchaseTokenParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder(null);
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    static void setPurchaseToken(PurchaseTokenParams params, String token) {
        params.purchaseToken = token;
    }

    PurchaseTokenParams(ConsumeParamsMarker consumeParamsMarker) {
    }

    public static final class Builder {
        private String purchaseToken;

        Builder(PushTarget pushTarget) {
        }

        public PurchaseTokenParams build() {
            String token = this.purchaseToken;
            // build throws IllegalArgumentException when no token was set, so it never yields an
            // instance with a null token.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            PurchaseTokenParams params = new PurchaseTokenParams(null);
            PurchaseTokenParams.setPurchaseToken(params, token);
            return params;
        }

        public Builder setPurchaseToken(String token) {
            this.purchaseToken = token;
            return this;
        }
    }
}
