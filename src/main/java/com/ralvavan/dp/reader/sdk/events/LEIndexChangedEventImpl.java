/*
 * Event 1053 recording a layout element's previous and new index, added to the map as "prev" and
 * "new"; the Integer arguments are unboxed, so a null index throws.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LEIndexChangedEventImpl extends LayoutElementEventImpl {
	int previousIndex;
	int newIndex;
	LEIndexChangedEventImpl(Location location, LayoutElementDescription le, Integer oi, Integer ni) {
		super(1053, location, le);
		previousIndex = oi;
		newIndex = ni;
	}
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("prev", previousIndex);
		map.put("new", newIndex);
		return map;
	}

}
