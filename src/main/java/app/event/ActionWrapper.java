/*
 * Holds one action description, set once in the constructor and kept in a private field.
 */
package app.event;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Wrapper around an AveActionDescription instance.
 */
public class ActionWrapper {

    private AveActionDescription action;

    public ActionWrapper(AveActionDescription action) {
        this.action = action;
    }
}
