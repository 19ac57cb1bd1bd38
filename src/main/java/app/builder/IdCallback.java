/*
 * Callback that receives a single string id as its result.
 */
package app.builder;

public interface IdCallback {
    void onResult(String id);
}
