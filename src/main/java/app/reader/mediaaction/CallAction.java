package app.reader.mediaaction;

/**
 * An action that carries a callback name; MediaActionFactory creates it with type 0 for
 * "callAction".
 */
public class CallAction extends MediaAction {
    private String callbackName;

    /**
     * Constructor
     *
     * @param type the type of the action
     */
    public CallAction(int type) {
        super(type);
    }

    /**
     * Get the name of the callback.
     * @return Return the name of the callback.
     */
    public String getCallbackName() {
        // This is null until setCallbackName is called.
        return callbackName;
    }

    /**
     * Set the name of the callback.
     * @param callbackName the name of the callback to set.
     */
    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }
}
