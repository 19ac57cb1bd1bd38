/*
 * Action description with no fields of its own, created with the base type constant
 * TYPE_PLAY_ANIMATION.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class ReservedActionDescription extends AveActionDescription {

    private static final long serialVersionUID = 940289869779604653L;

    public ReservedActionDescription() {
        super(TYPE_PLAY_ANIMATION);
    }

}
