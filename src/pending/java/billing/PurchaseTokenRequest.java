/*
 * Carries one purchase token behind a builder, shaped the same way as PurchaseTokenParams.
 * newBuilder starts an empty Builder, setPurchaseToken stores the value and returns the builder
 * for chaining, and build hands the value to the package-private static setter.
 */
package billing;

/**
 * Holds a purchase token; instances are created through {@link Builder}.
 */
public final class PurchaseTokenRequest {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder(null);
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    static void setPurchaseToken(PurchaseTokenRequest request, String str) {
        request.purchaseToken = str;
    }

    PurchaseTokenRequest(HelpClickListener helpClickListener) {
    }

    public static final class Builder {
        private String purchaseToken;

        Builder(PrivacyPolicyClickListener privacyPolicyClickListener) {
        }

        public PurchaseTokenRequest build() {
            String str = this.purchaseToken;
            // build throws IllegalArgumentException when no token was set, so a freshly built
            // request always holds a non-null token.
            if (str == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            PurchaseTokenRequest result = new PurchaseTokenRequest(null);
            PurchaseTokenRequest.setPurchaseToken(result, str);
            return result;
        }

        public Builder setPurchaseToken(String str) {
            this.purchaseToken = str;
            return this;
        }
    }
}
