package listener;

/**
 * Told when the user's subscriptions changed (a receipt was validated).
 */
public interface SubscriptionsListener {

    void onSubscriptionsChanged();
}
