package app.layout.actions;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import actions.GenericAction;
import com.ralvavan.dp.reader.layoutelements.EmptyLayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.KeyedActionDescription;
import com.ralvavan.utils.os.CurrentThreadExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Layout element that prepares and manages launching actions with {@link ActionParser}.
 *
 */
public class ActionLayoutElement extends EmptyLayoutElement implements LayoutElementLoadListener<ActionParser.ParsedAction> {

	/**
	 * The executor where the action parsers run.
	 */
	CurrentThreadExecutor actionExecutor;
	/**
	 * The pending runnable delayed.
	 */
	CopyOnWriteArrayList<Runnable> pendingRunnables;

	/**
	 * Constructor.
	 * @param context {@link Context}.
	 */
	public ActionLayoutElement(Context context) {
		super(context);
		this.actionExecutor = new CurrentThreadExecutor();
		this.pendingRunnables = new CopyOnWriteArrayList<Runnable>();
	}

	/**
	 * Schedule all the actions parsed in the background thread.
	 *
	 * @param genericAction the {@link GenericAction} parsed.
	 * @param actions the actions parsed from the generic action.
	 */
	@Override
	public void onLoadFinished(GenericAction genericAction, List<ActionParser.ParsedAction> actions) {
		if (actions != null && actions.size() > 0) {
			for (ActionParser.ParsedAction parsedAction : actions) {
				scheduleAction(parsedAction);
			}
		}
	}

	@Override
	public void destroyElement() {
		super.destroyElement();
		// cancel all pending runnables if necessary
		for (Runnable runnable : pendingRunnables) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Looks up the actions matching {@link ActionParser.ParsedAction#getActionId()} and executes them,
	 * after the delay given by {@link ActionParser.ParsedAction#getDelay()} if it is positive.
	 *
	 * @param parsedAction Representing the action to execute by its {@link ActionParser.ParsedAction#getActionId()} and some {@link ActionParser.ParsedAction#getDelay()}.
	 */
	public void scheduleAction(final ActionParser.ParsedAction parsedAction) {
		if (parsedAction != null) {
			List<AveActionDescription> actions = ((KeyedActionDescription) getLayoutElementDescription()).getActions(parsedAction.getActionId());

			if (actions != null && !actions.isEmpty()) {
				if (parsedAction.getDelay() > 0) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							pendingRunnables.remove(this);
							executeActions(actions);
						}
					};
					pendingRunnables.add(runnable);
					handler.postDelayed(runnable, parsedAction.getDelay() * 1000);
				} else {
					executeActions(actions);
				}
			}
		}
	}

	/**
	 * Starts parsing a generic action from the UI thread.
	 * @param genericAction the {@link GenericAction}.
	 */
	public void runAction(final GenericAction genericAction) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ActionParser actionParser = new ActionParser(genericAction);
				actionParser.setListener(ActionLayoutElement.this);
				actionParser.executeOnExecutor(actionExecutor);
			}
		};

		if (Looper.getMainLooper() != Looper.myLooper()) {
			handler.post(runnable);
		} else {
			runnable.run();
		}
	}

	@Override
	public void onItemClick2(View view, GenericAction genericAction) {
		runAction(genericAction);
	}
}
