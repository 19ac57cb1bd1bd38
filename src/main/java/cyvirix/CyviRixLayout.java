/*
 * Runs a tap-to-find round over the hidden things in a DiffCountDescription. Each hidden thing and
 * its "-CLONE" copy get the same tap action list: two FileSourceActions using the marker file,
 * then the thing's own actions, then a shared notifyCyviRix action. A tap reaches onItemClick2,
 * which records the base id once and posts an ActionLoadTask whose result comes back to
 * onLoadFinished. That method counts finds, rewrites the counter text and runs the finished
 * actions once all are found, or restarts the round on a "reset" action. loadElement must run
 * before onStart, because onStart uses the description and the notify action that loadElement sets
 * up.
 */
package cyvirix;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionLoadTask;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.DiffCountDescription;
import com.ralvavan.dp.reader.model.layoutelements.InteractiveItemsDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import actions.BindToAction;
import actions.FileSourceAction;
import actions.GenericAction;
import actions.SetTapActionsAction;

/**
 * Registers itself as the listener for the actions it loads, so every loaded tap action ends in
 * onLoadFinished.
 */
public class CyviRixLayout extends SubLayoutElement implements LayoutElementLoadListener<Map<String, String>>
{
	/**
	 * The element's description cast in loadElement; every other method reads ids, hidden things
	 * and action lists from it.
	 */
	private DiffCountDescription layoutElement;
	/**
	 * Number of hidden things, counted once in loadElement; clones are not counted.
	 */
	private int totalCount;
	private int foundCount;
	private GenericAction notifyAction;
	/**
	 * Base ids already tapped, with any "-CLONE" suffix removed, so a thing and its clone together
	 * count as one find; created in onStart.
	 */
	private List<String> handledIds;

	// Binds the two layouts to each other
	private void addLayouts()
	{
		// For an element id "D1" these are "D1-LAYOUT1" and "D1-LAYOUT2".
		String layout1Id = layoutElement.getId() + "-LAYOUT1";
		String layout2Id = layoutElement.getId() + "-LAYOUT2";

		BindToAction bindTo = new BindToAction();
		bindTo.setContentID(layout1Id);
		bindTo.setToBindTo(layout2Id);

		BindToAction bindFrom = new BindToAction();
		bindFrom.setContentID(layout2Id);
		bindFrom.setToBindTo(layout1Id);

		// Binding runs in both directions, each layout naming the other as its target.
		executeAction(bindTo);
		executeAction(bindFrom);
	}

	private void addCloneActions()
	{
		SetTapActionsAction setTapActions = null;
		List<InteractiveItemsDescription.Item> items = this.layoutElement.getItems();
		Map<InteractiveItemsDescription.Item, List<InteractiveItemsDescription.HiddenThing>> hiddenThings = this.layoutElement.getHiddenThings();

		for (InteractiveItemsDescription.Item item : items)
		{
			// Every item must have an entry in the hidden-things map; a missing entry gives null
			// here and the loop throws a NullPointerException.
			for (InteractiveItemsDescription.HiddenThing hiddenThing : hiddenThings.get(item))
			{
				setTapActions = new SetTapActionsAction();
				List<AveActionDescription> actions = new ArrayList<AveActionDescription>();

				FileSourceAction masterRemove = new FileSourceAction();
				FileSourceAction cloneRemove = new FileSourceAction();

				String cloneName = hiddenThing.getName() + "-CLONE";

				masterRemove.setFileSource(layoutElement.getMarkerFile());
				masterRemove.setContentID(hiddenThing.getName());

				cloneRemove.setFileSource(layoutElement.getMarkerFile());
				cloneRemove.setContentID(cloneName);

				// Order matters: the marker-file actions come first, then the thing's own actions,
				// and notifyAction last, so the find is counted after the rest of the list.
				actions.add(masterRemove);
				actions.add(cloneRemove);
				actions.addAll(hiddenThing.getActions());
				actions.add(notifyAction);

				// The same tap actions are registered on the original and on its clone
				setTapActions.setContentID(hiddenThing.getName());
				setTapActions.setNumberOfExecutions(1);
				setTapActions.setTapActions(actions);
				executeAction(setTapActions);

				setTapActions.setContentID(cloneName);
				executeAction(setTapActions);
			}
		}
	}

	private void resetGame()
	{
		String layout1Id = this.layoutElement.getId();
		String layout2Id = this.layoutElement.getId();

		FileSourceAction emptyFileRemove = new FileSourceAction();
		// One action object is reused for every id, with only its content id changed before each
		// execution.
		emptyFileRemove.setFileSource(new FileSource());

		for (List<InteractiveItemsDescription.HiddenThing> hiddenThingsList : this.layoutElement.getHiddenThings().values())
		{
			for (InteractiveItemsDescription.HiddenThing hiddenThing : hiddenThingsList)
			{
				String cloneName = hiddenThing.getName() + "-CLONE";

				emptyFileRemove.setContentID(hiddenThing.getName());
				executeAction(emptyFileRemove);

				emptyFileRemove.setContentID(cloneName);
				executeAction(emptyFileRemove);
			}
		}

		// Without this, onItemClick2 would ignore taps on ids found in the previous round.
		this.handledIds.clear();
		this.foundCount = 0;

		sendCounterText();

		// Tap actions are registered again last, after the counter shows the full total.
		addCloneActions();
	}

	private void sendCounterText()
	{
		// With 5 hidden things and 2 found, the counter shows "3".
		int foundLeft = this.totalCount - this.foundCount;

		GenericAction counterText = new GenericAction("setText");
		counterText.setTypeId("setText");
		counterText.setContentID(layoutElement.getDiffCountReference());
		counterText.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + foundLeft + "\"/></action>");

		executeAction(counterText);
	}

	/**
	 * Sums the list sizes across all items; lists of 2 and 3 things give 5.
	 */
	private int getNumberOfDifferences()
	{
		int numberOfDifferences = 0;
		for (List<InteractiveItemsDescription.HiddenThing> hiddenThings : this.layoutElement.getHiddenThings().values())
			numberOfDifferences += hiddenThings.size();

		return numberOfDifferences;
	}

	@Override
	public void onLoadFinished(GenericAction action, List<Map<String, String>> parameters)
	{
		// Only "notifyCyviRix" and "reset" are handled; any other loaded action is ignored.
		if (action.getTypeName().equals("notifyCyviRix"))
		{
			foundCount++;
			sendCounterText();

			// foundCount rises by one per call, so this runs once, when the last thing is found;
			// with no hidden things it never runs.
			if (foundCount == totalCount)
			{
				executeActions(layoutElement.getFinishedActions());
			}
		}
		else if (action.getTypeName().equals("reset"))
		{
			// The description's reset actions run before the state and tap actions are rebuilt.
			executeActions(layoutElement.getResetActions());

			resetGame();
		}
	}

	public CyviRixLayout(Context context)
	{
		super(context);
	}

	@Override
	public void resetState()
	{
		super.resetState();
		// Only the count is zeroed here; handledIds and the counter text are left unchanged.
		this.foundCount = 0;
	}

	@Override
	public void loadElement()
	{
		super.loadElement();

		// The description must be a DiffCountDescription, or this cast throws a
		// ClassCastException.
		this.layoutElement = (DiffCountDescription) this.description;
		this.totalCount = getNumberOfDifferences();

		// One shared action ends every tap list; onLoadFinished checks for the same name
		// "notifyCyviRix".
		this.notifyAction = new GenericAction("notifyCyviRix");
		this.notifyAction.setContentID(layoutElement.getId());
		this.notifyAction.setActionXml("<action typeId=\"notifyCyviRix\" name=\"notifyCyviRix\"></action>");
	}

	@Override
	public void unloadElement()
	{
		super.unloadElement();
	}

	@Override
	public void loadPages()
	{
		super.loadPages();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The list must exist before any tap reaches onItemClick2, which reads it.
		handledIds = new ArrayList<String>();
		addLayouts();
		addCloneActions();
		sendCounterText();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onItemClick2(View view, final GenericAction action)
	{
		// Taps on views that are not LayoutElements are ignored.
		if (view instanceof LayoutElement)
		{
			String contentId = ((LayoutElement) view).getLayoutElementDescription().getId();
			// A clone counts as its original
			int cloneIdx = contentId.lastIndexOf("-CLONE");
			// For "star-CLONE", cloneIdx is 4 and the id becomes "star"; lastIndexOf strips only
			// the last suffix.
			if (cloneIdx >= 0)
				contentId = contentId.substring(0, cloneIdx);

			// A second tap on a thing or on its clone is dropped, so each find loads its actions
			// once.
			if (!this.handledIds.contains(contentId))
			{
				this.handledIds.add(contentId);

				// Loading is posted to the handler; the loaded result comes back through
				// onLoadFinished.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ActionLoadTask loader = new ActionLoadTask(action);
						loader.setListener(CyviRixLayout.this);
						loader.execute();
					}
				});
			}
		}
	}
}
