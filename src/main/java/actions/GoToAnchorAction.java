/*
 * Action description for jumping to a named anchor, created with TYPE_GO_TO_ANCHOR_LINK; the
 * anchor name starts as null and is only stored and returned.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for go to anchor actions
 */
public class GoToAnchorAction extends AveActionDescription {

    private static final long serialVersionUID = 6621L;

    private String _anchorName = null;

    /**
     * Class Constructor
     */
    public GoToAnchorAction() {
        super(TYPE_GO_TO_ANCHOR_LINK);
    }

    public String getAnchorName() {
        return _anchorName;
    }

    /*
     * SETTER
     */

    public void setAnchorName(String anchorName) {
        _anchorName = anchorName;
    }
}
