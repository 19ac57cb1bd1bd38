/*
 * Declares one no-argument callback, which StoreModelFragment implements to request fresh data.
 */
package app.stitch2;

public interface Reloadable {

    void reload();

}
