package app.action;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.webview.WebLayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionCompositionDescription;

import java.util.List;

import actions.GenericAction;

/**
 * The motion composer element (LEActionCompositionDescription): a web element that runs its
 * willAppear actions when it starts, and the composition list that a generic action names (its
 * list id, or "randomAction" for a random list). Written from LayoutElementFactory2 and the
 * description's own comments.
 */
public class ActionLayoutView extends WebLayoutElement {

    public ActionLayoutView(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        List<AveActionDescription> actions = composition().getWillAppearActions();
        if (actions != null) {
            executeActions(actions);
        }
    }

    @Override
    public void handleGenericAction(GenericAction action) {
        List<AveActionDescription> actions = composition().getCompositionActions(action.getActionName());
        if (actions != null) {
            executeActions(actions);
        } else {
            super.handleGenericAction(action);
        }
    }

    private LEActionCompositionDescription composition() {
        return (LEActionCompositionDescription) getLayoutElementDescription();
    }
}
