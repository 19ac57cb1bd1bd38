/*
 * Outcomes a purchase attempt can report, from progress through success to failures.
 */
package app.purchase;

public enum PurchaseResult {
    IN_PROGRESS,
    SUCCESS,
    ALREADY_BOUGHT,
    USER_CANCEL,
    ERROR,
    CONNECTIVITY_ERROR,
    NO_TITLE,
    NO_PRODUCT,
    MESSAGE_ALREADY_SHOWN
}
