/*
 * Base for actions run on layout elements: execute announces the action on the reader's event bus,
 * then hands it to the subclass's performAction.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;

abstract class LayoutElementAction {

    /**
     * Posts event code 1055, carrying the element's description and the action description, only
     * when the context is an AVEReaderContext. performAction runs in both cases, after the post.
     */
    public void execute(Context context, View view, LayoutElement<?> layoutElement, AveActionDescription actionDescription) {
        if (context instanceof AVEReaderContext) {
            AVEReaderContext readerContext = (AVEReaderContext) context;
            EventBusHelper.postEvent(readerContext, 1055, layoutElement.getLayoutElementDescription(), actionDescription);
        }
        performAction(context, layoutElement, actionDescription);
    }

    /**
     * Empty by default; execute calls neither this nor onAfterAction.
     */
    public void onBeforeAction(Context context, AveActionDescription actionDescription) {
    }

    public abstract void performAction(Context context, LayoutElement<?> layoutElement, AveActionDescription actionDescription);

    public void onAfterAction(Context context, AveActionDescription actionDescription) {

    }
}
