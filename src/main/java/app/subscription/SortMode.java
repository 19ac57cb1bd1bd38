/*
 * Sorting modes understood by the subscription comparator; interval ordering is the only one.
 */
package app.subscription;

public enum SortMode {
    INTERVAL
}
