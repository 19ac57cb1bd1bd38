/*
 * Callback that reports, as a flag, whether initialization left things ready.
 */
package app.listener;

public interface InitListener {
    void onInitialized(boolean ready);
}
