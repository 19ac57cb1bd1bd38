package app.inject;

/**
 * Hands out instances of one type; the clock providers implement it for their clocks.
 */
public interface InstanceProvider<T> {
    T get();
}
