/*
 * Holds a marker id, null until set, in an action description built with the fixed type code -21
 * passed to the base constructor.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for Marker actions
 */
public class MarkerAction extends AveActionDescription {

    private static final long serialVersionUID = -3795401905607L;

    private String markerId = null;

    /**
     * Class Constructor
     */
    public MarkerAction() {
        super(-21);
    }

    public String getMarkerId() {
        return markerId;
    }

    /*
     * SETTER
     */
    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }
}
