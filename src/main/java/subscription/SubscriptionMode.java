package subscription;

/**
 * The subscription mode that the application metadata names under "subscriptionMode".
 */
public final class SubscriptionMode {
    private final String key;

    public SubscriptionMode(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
