/*
 * A layout element that keeps a set of on/off triggers, described by LETriggersDescription, and
 * runs the description's triggered actions when a trigger changes. A click carrying a
 * changeTriggerValue action starts a TriggerActionParser with this element as listener.
 * onLoadFinished then reads the parsed map and sets all triggers, one trigger by index or one by
 * name. When the description is persistent, trigger states are restored in loadElement and saved
 * in unloadElement through LayoutElementStateStore; otherwise they are reset on load.
 */
package app.layout.trigger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStateStore;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETriggersDescription;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import actions.GenericAction;

public class TriggerLayoutElement extends LayoutElement<LETriggersDescription> implements LayoutElementLoadListener<Map<String, String>> {

    public TriggerLayoutElement(Context context) {
        super(context);
    }

    public void onInit() {
    }

    @Override
    public void destroyElement() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void onDetach() {
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void onLoadFinished(GenericAction action, List<Map<String, String>> result) {
        for (Map<String, String> triggerDescriptor : result) {
            LETriggersDescription leTriggerDescription = getLayoutElementDescription();
            // A map without typeId, such as the empty one returned after a parse error, is
            // skipped.
            String idStr = triggerDescriptor.get(TriggerActionParser.TRIGGER_IDENTIFY_TYPE);
            if (idStr != null) {
                boolean result2 = false;
                // Any other typeId leaves result2 false, so no actions run.
                if (idStr.equals(TriggerActionParser.ALL_TRIGGER_TYPE)) {
                    boolean statusAllTriggers = Constants.parseBooleanValue(triggerDescriptor
                            .get(TriggerActionParser.TRIGGER_VALUE));
                    result2 = leTriggerDescription.setAllTriggers(statusAllTriggers);
                }
                else if (idStr.equals(TriggerActionParser.INDEX_TRIGGER_TYPE)) {
                    // For example, index="2" and value="true" in the action XML lead to
                    // setTriggerAt(2, true).
                    int index = Constants.parseIntValue(triggerDescriptor
                            .get("index"));
                    boolean statusTrigger = Constants.parseBooleanValue(triggerDescriptor
                            .get(TriggerActionParser.TRIGGER_VALUE));
                    result2 = leTriggerDescription.setTriggerAt(index, statusTrigger);
                }
                else if (idStr.equals(TriggerActionParser.NAME_TRIGGER_TYPE)) {
                    String name = triggerDescriptor
                            .get("name");
                    boolean statusTrigger = Constants.parseBooleanValue(triggerDescriptor
                            .get(TriggerActionParser.TRIGGER_VALUE));
                    result2 = leTriggerDescription.setTrigger(name, statusTrigger);
                }
                // The setter's return value alone decides whether the description's triggered
                // actions run.
                if(result2){
                    List<AveActionDescription> genericActions =  leTriggerDescription.getTriggeredActions();
                    executeActions(genericActions);
                }
            }
        }

    }

    @Override
    public void resetState() {
        // A reset leaves the element with a transparent background and in the Loaded state.
        setBackgroundColor(Color.TRANSPARENT);
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onItemClick2(View childView, GenericAction action) {
        handleChangeTrigger(action);
    }

    public void handleChangeTrigger(final GenericAction action) {
        // Actions of any other type are ignored.
        if (action.getTypeName().equals("changeTriggerValue")) {
            // The parse is started from a Runnable posted to handler, so it is launched on that
            // handler's thread rather than inside the click callback.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    TriggerActionParser game = new TriggerActionParser(action);
                    // With this element as the listener, the parser's result comes back through
                    // onLoadFinished.
                    game.setListener(TriggerLayoutElement.this);
                    game.execute();
                }
            };
            handler.post(r);
        }
    }

    @Override
    public void loadElement() {
        // super.loadElement runs first, and then the trigger state is set up on description.
        super.loadElement();
        // retrieve state
        if(!description.isPersistent()){
            description.resetTriggers();
        }
        else{
            // The saved string is kept under the description's id and the key "triggers_value";
            // the empty string is the default when nothing has been saved.
            String triggersData = LayoutElementStateStore.getInstance().getLayoutElementValue(description.getId(), "triggers_value", "");
            description.restoreTriggers(triggersData);
        }
    }


    @Override
    public void unloadElement() {
        // save state
        if(description.isPersistent()) {
            // State is written before super.unloadElement, the reverse of the order in
            // loadElement.
            String value = description.serializeTriggers();
            LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(), "triggers_value", value);
        }
        super.unloadElement();
    }
}
