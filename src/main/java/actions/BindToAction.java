/*
 * Holds the name of a target to bind a layer to, inside an action description built with the fixed
 * type code -28, through one plain getter and setter.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Action for bound layers
 */
public class BindToAction extends AveActionDescription {

    private String _toBindTo;

    /**
     * Class Constructor
     */
    public BindToAction() {
        super(-28);
    }

    /*
     * GETTER
     */

    public String getToBindTo() {
        return _toBindTo;
    }

    /*
     * SETTER
     */

    public void setToBindTo(String toBindTo) {
        _toBindTo = toBindTo;
    }
}
