package app.clock;

import com.facebook.common.internal.Preconditions;
import app.inject.InstanceProvider;

/**
 * Provider for {@link WallClock} which uses {@link System#currentTimeMillis()} as the time source.
 */
public final class WallClockProvider implements InstanceProvider<Clock> {

    /**
     * Lazy holder idiom: the JVM creates the instance on first access without locking.
     */
    public static WallClockProvider getInstance() {
        return Holder.instance;
    }

    @Override
    public Clock get() {
        // Returns a new WallClock on each call, not a shared one.
        return provideClock();
    }

    /**
     * @return clock which uses {@link System#currentTimeMillis()} as time source.
     */
    public static Clock provideClock() {
        // Fails fast if the factory ever returns null.
        return Preconditions.checkNotNull(ClockFactory.wallClock());
    }

    private static final class Holder {
        private static final WallClockProvider instance = new WallClockProvider();
    }
}
