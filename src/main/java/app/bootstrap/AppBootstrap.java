/*
 * Holds the app-wide tracker in static fields, set once by initialize from an Android Context.
 */
package app.bootstrap;

import android.content.Context;

import seed.SourceSeedProvider;

import tracker.Tracker;

import config.TrackerConfigBuilder;
import config.TrackerFactory;

/**
 * Central entry point for initializing and accessing the {@link Tracker}.
 */
public class AppBootstrap {
    private static Tracker tracker;
    private static TrackerConfigBuilder config;

    /**
     * Runs in order: build an enabled config, give it to SourceSeedProvider, then fetch the
     * tracker; getTracker returns null before this runs.
     */
    public static void initialize(Context context) {
        config = TrackerConfigBuilder.from(context).setEnabled(true).build();
        SourceSeedProvider.initialize(context, config);
        tracker = TrackerFactory.getInstance().getTracker();
    }

    public static Tracker getTracker() {
        return tracker;
    }
}
