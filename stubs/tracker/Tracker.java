// Stand-in: tracker.Tracker, the tracker of an analytics SDK (shrunk package names tracker/config/seed)
// that no registry serves. Written from its one caller, app.bootstrap.AppBootstrap, which builds it
// through config.TrackerFactory and hands it out; it holds the settings it was built with.
package tracker;

public class Tracker {

    private final boolean enabled;

    public Tracker(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
