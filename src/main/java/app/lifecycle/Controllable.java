/*
 * Lifecycle contract with two calls, start and stop, for externally controlled components.
 */
package app.lifecycle;

public interface Controllable {
    public void start();
    public void stop();
}
