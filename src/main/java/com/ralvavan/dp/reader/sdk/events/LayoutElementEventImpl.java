/*
 * Base for the layout-element events, holding the element description; toMap adds its id as
 * "leID", so toMap throws if the element passed in was null.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LayoutElementEventImpl extends EngineEventImpl {
	LayoutElementDescription layoutElement;

	LayoutElementEventImpl(int eventType, Location location, LayoutElementDescription le) {
		super(eventType, location);
		layoutElement = le;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("leID", layoutElement.getId());
		return map;
	}
}
