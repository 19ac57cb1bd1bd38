/*
 * Keeps one process-wide on/off flag behind a lazily created singleton and notifies a listener
 * when the flag flips. enable and disable return true only when the state actually changes, and
 * they call onToggled before storing the new state. Repeating a call in the same state returns
 * false without notifying.
 */
package app.transition;

public class ToggleController {
    private static ToggleController instance;

    private boolean enabled = false;
    private ToggleListener listener;

    private ToggleController() {
    }

    public static ToggleController getInstance() {
        if (instance == null) {
            instance = new ToggleController();
        }
        return instance;
    }

    public boolean enable() {
        boolean changed = false;
        if (!enabled) {
            if (listener != null) {
                listener.onToggled(true);
            }
            changed = true;
        }
        enabled = true;
        return changed;
    }

    public boolean disable() {
        boolean changed = false;
        if (enabled) {
            changed = true;
            if (listener != null) {
                listener.onToggled(false);
            }
        }
        enabled = false;
        return changed;
    }

    public interface ToggleListener {
        void onToggled(boolean toggled);
    }

}
