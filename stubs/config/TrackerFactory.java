// Stand-in: config.TrackerFactory, the analytics SDK's tracker factory (see tracker.Tracker). Gives
// the one tracker built from the settings that seed.SourceSeedProvider.initialize was given; a
// disabled tracker while none were given.
package config;

import tracker.Tracker;

public final class TrackerFactory {

    private static final TrackerFactory INSTANCE = new TrackerFactory();

    private TrackerConfigBuilder config;
    private Tracker tracker;

    private TrackerFactory() {
    }

    public static TrackerFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfig(TrackerConfigBuilder config) {
        this.config = config;
        this.tracker = null;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker(config != null && config.isEnabled());
        }
        return tracker;
    }
}
