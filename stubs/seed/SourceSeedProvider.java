// Stand-in: seed.SourceSeedProvider, the analytics SDK's start-up entry (see tracker.Tracker).
// initialize hands the settings to config.TrackerFactory, which builds the tracker from them.
package seed;

import android.content.Context;

import config.TrackerConfigBuilder;
import config.TrackerFactory;

public final class SourceSeedProvider {

    private SourceSeedProvider() {
    }

    public static void initialize(Context context, TrackerConfigBuilder config) {
        TrackerFactory.getInstance().setConfig(config);
    }
}
