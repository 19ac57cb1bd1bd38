/*
 * Callback that receives one elapsed duration; ImageLoadTimer reports it in milliseconds.
 */
package app.image.timing;

public interface TimingListener {

    void onElapsed(long elapsed);
}
