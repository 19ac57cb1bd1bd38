/*
 * Clock singleton whose nanoTime reads System.nanoTime directly.
 */
package dispatch;

public final class NanoClock extends Clock {
    public static final NanoClock instance = new NanoClock();

    private NanoClock() {
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
