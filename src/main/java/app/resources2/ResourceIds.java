/*
 * Holds two fixed integer identifiers as public constants.
 */
package app.resources2;

public final class ResourceIds {
    public static final int firstId = 2131427436;

    public static final int secondId = 2131427437;
}
