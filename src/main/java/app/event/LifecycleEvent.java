/*
 * An application event tagged with one lifecycle state; the field is protected, so subclasses can
 * read it directly.
 */
package app.event;

public class LifecycleEvent extends AppEvent {

    protected LifecycleState state;

    public LifecycleEvent(LifecycleState state) {
        this.state = state;
    }

    public LifecycleState getState() {
        return state;
    }

    public enum LifecycleState {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY, FINISH
    }
}
