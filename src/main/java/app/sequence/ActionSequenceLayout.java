/*
 * Runs a tap-to-find sequence over an ordered list of items, each with its own hidden things to
 * discover. loadElement must run before onStart, because every other method reads the description
 * that it casts into id. The hidden things of the current item get one-shot tap actions that begin
 * with a notifyHAS action. A click goes through onItemClick2 into an ActionLoadTask, which reports
 * back to onLoadFinished. That callback counts notifications and either moves to the next item or
 * runs the finished actions; a reset action or onStop restarts from the first item.
 */
package app.sequence;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import actions.FileSourceAction;
import actions.GenericAction;
import actions.SetTapActionsAction;

import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.InteractiveItemsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEModelReferenceDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActionSequenceLayout extends SubLayoutElement implements LayoutElementLoadListener<Map<String, String>>
{
    /**
     * Item whose hidden things currently accept taps; it is null before onStart and after onStop,
     * which lets onStart tell a fresh start from a running sequence.
     */
    private InteractiveItemsDescription.Item currentItem;
    private LEModelReferenceDescription id;
    /**
     * Count of notifyHAS results for the current item; it returns to zero whenever tap actions are
     * reassigned.
     */
    private int notifiedCount;

    public ActionSequenceLayout(final Context context)
    {
        super(context);
    }

    private void rebuildActions()
    {
        // Acts only once a sequence has started, so an onStop before any onStart sends nothing.
        if(this.currentItem != null)
        {
            final FileSourceAction showMarkers = new FileSourceAction();
            // Sends one FileSourceAction with a new, empty FileSource to each hidden thing of
            // every item, reusing a single action object and changing only its content ID before
            // each execute.
            showMarkers.setFileSource(new FileSource());
            for(List<InteractiveItemsDescription.HiddenThing> list : this.id.getHiddenThings().values())
                for(InteractiveItemsDescription.HiddenThing interactive : list)
                {
                    showMarkers.setContentID(interactive.getName());
                    this.executeAction(showMarkers);
                }
            this.currentItem = this.id.getItems().get(0);
            this.resetNotifyState();
        }
    }

    @Override
    public void onLoadFinished(GenericAction action, List<Map<String, String>> result) {
        if(action.getTypeName().equals("notifyHAS"))
        {
            notifiedCount++;

            // Example: with three hidden things, the first two notifications show "1 / 3" and "2 /
            // 3", and the third advances. indexOf returns the first match, so an item listed twice
            // resumes after its first position.
            if(notifiedCount == id.getHiddenThings().get(currentItem).size())
            {
                int index = id.getItems().indexOf(currentItem) + 1;
                if (index >= id.getItems().size()) {
                    // After the last item, currentItem stays set and the counter is not refreshed.
                    executeActions(id.getFinishedActions());
                } else {
                    currentItem = id.getItems().get(index);
                    // Must run before updateCounterText so that the counter shows 0 against the
                    // new item's count.
                    resetNotifyState();
                    updateCounterText();
                    updateCurrentText();
                }
            }
            else
            {
                updateCounterText();
            }
        }
        else if(action.getTypeName().equals("reset"))
        {
            // Reset actions run before tap actions are reassigned; updateCurrentText needs a
            // non-null currentItem, which holds only once the sequence has started.
            executeActions(id.getResetActions());
            rebuildActions();
            updateCurrentText();
            updateCounterText();
        }
    }

    @Override
    public void loadElement()
    {
        super.loadElement();
        this.id = (LEModelReferenceDescription) this.description;
    }

    void resetNotifyState()
    {
        notifiedCount = 0;
        Map<InteractiveItemsDescription.Item, List<InteractiveItemsDescription.HiddenThing>> hiddenThings = id.getHiddenThings();
        for (InteractiveItemsDescription.Item item : id.getItems()) {
            final boolean isCurrent;
            isCurrent = item.equals(currentItem);
            // One notifyHAS action is built per item and shared by all of that item's hidden
            // things; its results reach onLoadFinished and increment notifiedCount.
            GenericAction additionalActionsToNotifyHes = new GenericAction("notifyHAS");
            additionalActionsToNotifyHes.setContentID(id.getId());
            additionalActionsToNotifyHes.setActionXml("<action typeId=\"notifyHAS\" name=\"notifyHAS\"></action>");
            // hiddenThings needs an entry for every listed item, because a missing key yields null
            // and this loop then throws.
            for (InteractiveItemsDescription.HiddenThing hiddenThing : hiddenThings.get(item)) {
                FileSourceAction showMarkers = new FileSourceAction();
                showMarkers.setFileSource(id.getMarkerFile());
                showMarkers.setContentID(hiddenThing.getName());

                SetTapActionsAction tas = new SetTapActionsAction();
                // Each tap action list is set to run once per assignment.
                tas.setNumberOfExecutions(1);
                tas.setContentID(hiddenThing.getName());
                List<AveActionDescription> actions = new ArrayList<>();
                tas.setTapActions(actions);
                // Only the hidden things of the current item get tap actions
                if (isCurrent) {
                    // Order of the list: the notification first, then the hidden thing's own
                    // actions, then the item's shared actions, and the marker file last.
                    actions.add(additionalActionsToNotifyHes);
                    actions.addAll(hiddenThing.getActions());
                    actions.addAll(currentItem.getActions());
                    actions.add(showMarkers);
                }

                executeAction(tas);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(this.currentItem == null && this.id.getItems().size() > 0)
        {
            this.currentItem = this.id.getItems().get(0);
            this.resetNotifyState();
            this.updateCounterText();
            this.updateCurrentText();
        }
    }

    public void updateCounterText()
    {
        GenericAction generic = new GenericAction("setText");
        generic.setTypeId("setText");
        // Counter text is notifiedCount over the number of hidden things of the current item, e.g.
        // "2 / 5".
        generic.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + notifiedCount + " / " + id.getHiddenThings().get(currentItem).size() + "\"/></action>");
        generic.setContentID(this.id.getSpotCountReference());
        this.executeAction(generic);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Restarts at the first item before currentItem is cleared; clearing it first would make
        // rebuildActions do nothing.
        rebuildActions();
        currentItem = null;
    }

    public void updateCurrentText()
    {
        GenericAction generic = new GenericAction("setText");
        generic.setTypeId("setText");
        // HTML-encoding keeps quotes or ampersands in the item text from breaking the XML
        // attribute.
        generic.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + TextUtils.htmlEncode(currentItem.toString()) + "\"/></action>");
        generic.setContentID(this.id.getSpotTitleReference());
        this.executeAction(generic);

        FileSourceAction change = new FileSourceAction();
        change.setFileSource(currentItem.getImage());
        change.setContentID(id.getModelReference());
        this.executeAction(change);
    }

    @Override
    public void onItemClick2(final View view, final GenericAction action)
    {
        // The load starts from a runnable posted to handler; because this element is the listener,
        // the task's result arrives in onLoadFinished.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                com.ralvavan.dp.reader.layoutelements.ActionLoadTask task = new com.ralvavan.dp.reader.layoutelements.ActionLoadTask(action);
                task.setListener(ActionSequenceLayout.this);
                task.execute();
            }
        };
        handler.post(runnable);
    }
}
