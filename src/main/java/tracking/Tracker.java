package tracking;

/**
 * The store screens' tracking switch (StoreModelFragment and StitchFragment turn it off before a
 * pull-to-refresh reload). app.player2.Tracker holds the same switch, but its base class
 * (com.google.android.exoplayer2.l_2) is in no served library, so the screens use this one.
 */
public class Tracker {

    public static final Tracker instance = new Tracker();

    private boolean enabled = true;

    protected Tracker() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
