/*
 * Action description with type code -26 that wraps a list of other action descriptions together
 * with an execution count. toString reports the list size and treats a null list as 0 actions.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class SetTapActionsAction extends AveActionDescription {

    private List<AveActionDescription> _tapActions;

    private int _numberOfExecutions;

    /**
     * Class Constructor
     */
    public SetTapActionsAction() {
        super(-26);
    }

    /**
     * Never returns null.
     * 
     * @return A list containing tap actions, possibly empty, never null.
     */
    public List<AveActionDescription> getTapActions() {
        // When no list is set, each call returns a fresh empty ArrayList, so adding to that result
        // never reaches this object.
        return _tapActions == null ? new ArrayList<AveActionDescription>() : _tapActions;
    }

    /*
     * GETTER
     */

    /**
     * @return the _numberOfExecutions
     */
    public int getNumberOfExecutions() {
        return _numberOfExecutions;
    }

    public void setNumberOfExecutions(int n) {
        _numberOfExecutions = n;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show through
     * getTapActions.
     */
    public void setTapActions(List<AveActionDescription> li) {
        _tapActions = li;
    }

    @Override
    public String toString() {
        return "AveActionSetTapActions got "
                + ((_tapActions == null) ? "0" : Integer.toString(_tapActions.size()))
                + " actions to execute " + _numberOfExecutions + " times.";
    }
}
