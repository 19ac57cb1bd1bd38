/*
 * Maps keys of any type to action lists, with one reserved key that returns a randomly chosen
 * stored list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class KeyedActionDescription<T> extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;

	private Map<T, List<AveActionDescription>> _aveActionsLists = new HashMap<T, List<AveActionDescription>>();

	private static Random random = new Random();
	
	public KeyedActionDescription() {
	}
	
	/**
	 * Key must be non-null since equals is called on it. For "randomAction" the key set is copied
	 * and an index drawn from the one Random shared by all instances; three keys give nextInt(3),
	 * so 0, 1 or 2. An empty map returns null.
	 */
	public List<AveActionDescription> getActions(T key) {
		if (!key.equals("randomAction"))
			return _aveActionsLists.get(key);
		if (_aveActionsLists.size() > 0) {
			List<T> keys = new ArrayList<T>(_aveActionsLists.keySet());
			T key2 = keys.get(random.nextInt(_aveActionsLists.size()));
			return _aveActionsLists.get(key2);
		}
		return null;
	}

	public void putActions(T key, List<AveActionDescription> actions) {
		_aveActionsLists.put(key, actions);
	}

	public void putAllActions(Map<T, List<AveActionDescription>> actions) {
		_aveActionsLists.putAll(actions);
	}

}
