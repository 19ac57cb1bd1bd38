package tracking;

/**
 * The store screens' tracking switch (StoreModelFragment and StitchFragment turn it off before a
 * pull-to-refresh reload). app.player2.Tracker holds the same switch, but its base class
 * (com.google.android.exoplayer2.l_2) is in no served library, so the screens use this one.
 */
public class Tracker2 {

    public static final Tracker2 instance = new Tracker2();

    private boolean enabled = true;

    protected Tracker2() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
