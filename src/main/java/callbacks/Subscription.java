/*
 * Pairs a readiness notification, onReady, with unsubscribe to end the subscription.
 */
package callbacks;

public interface Subscription {
    void onReady();

    void unsubscribe();
}
