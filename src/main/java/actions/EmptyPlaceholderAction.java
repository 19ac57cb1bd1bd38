/*
 * Action description with no fields of its own, created with the base type constant
 * TYPE_STOP_ANIMATION.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class EmptyPlaceholderAction extends AveActionDescription {

    private static final long serialVersionUID = 2957263707051002258L;

    public EmptyPlaceholderAction() {
        super(TYPE_STOP_ANIMATION);
    }

}
