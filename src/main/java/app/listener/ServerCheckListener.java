/*
 * Callback with a single no-argument method, called to signal the demo case.
 */
package app.listener;

public interface ServerCheckListener {
    void onDemoEnabled();
}
