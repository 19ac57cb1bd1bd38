package app.clock;

/**
 * Implementation of {@link Clock} which is using {@link System#currentTimeMillis()} to determine the current time.
 */
public class WallClock implements Clock {
    @Override
    public long now() {
        // Follows changes to the system time and can jump backwards, so it is not suited to
        // measuring intervals.
        return System.currentTimeMillis();
    }
}
