package app.clock;

import android.os.SystemClock;

/**
 * Implementation of {@link Clock} which is using {@link SystemClock#elapsedRealtime()} to determine the current time.
 */
public class ElapsedRealtimeClock implements Clock {
    @Override
    public long now() {
        // Keeps counting through deep sleep and is not changed when the user or network sets the
        // time, so it suits measuring intervals.
        return SystemClock.elapsedRealtime();
    }
}
