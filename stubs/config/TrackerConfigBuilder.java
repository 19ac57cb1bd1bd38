// Stand-in: config.TrackerConfigBuilder, the settings of the analytics SDK's tracker (see
// tracker.Tracker). Written from app.bootstrap.AppBootstrap: from(context).setEnabled(..).build().
package config;

import android.content.Context;

public class TrackerConfigBuilder {

    private final Context context;
    private boolean enabled;

    private TrackerConfigBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TrackerConfigBuilder from(Context context) {
        return new TrackerConfigBuilder(context);
    }

    public TrackerConfigBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TrackerConfigBuilder build() {
        TrackerConfigBuilder config = new TrackerConfigBuilder(context);
        config.enabled = enabled;
        return config;
    }

    public Context getContext() {
        return context;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
