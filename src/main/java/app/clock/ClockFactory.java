package app.clock;

/**
 * Creates {@link Clock}s.
 */
public abstract class ClockFactory {

    /**
     * @return clock which uses {@link System#currentTimeMillis()} to determine the current time.
     */
    static Clock wallClock() {
        // A new instance is created on every call; the method is package-private, so providers in
        // this package are the way to get one.
        return new WallClock();
    }

    /**
     * @return clock which uses {@link android.os.SystemClock#elapsedRealtime()} to determine the current time.
     */
    static Clock elapsedClock() {
        return new ElapsedRealtimeClock();
    }
}
