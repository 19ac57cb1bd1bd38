package app.clock;

import com.facebook.common.internal.Preconditions;
import app.inject.InstanceProvider;

/**
 * Provider for {@link ElapsedRealtimeClock} which uses {@link android.os.SystemClock#elapsedRealtime()} as the time source.
 */
public final class ElapsedClockProvider implements InstanceProvider<Clock> {

    /**
     * Lazy holder idiom, so the single instance is created when it is first requested.
     */
    public static ElapsedClockProvider getInstance() {
        return ElapsedClockProvider.Holder.instance;
    }

    @Override
    public Clock get() {
        // Each call returns a new ElapsedRealtimeClock.
        return provideClock();
    }

    /**
     * @return clock which uses {@link android.os.SystemClock#elapsedRealtime()} as time source.
     */
    public static Clock provideClock() {
        // Rejects a null clock from the factory before it reaches a caller.
        return Preconditions.checkNotNull(ClockFactory.elapsedClock());
    }

    private static final class Holder {
        private static final ElapsedClockProvider instance = new ElapsedClockProvider();
    }
}
