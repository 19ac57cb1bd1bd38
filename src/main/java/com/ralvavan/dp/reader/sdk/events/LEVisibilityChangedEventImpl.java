/*
 * Event 1054 recording a layout element's visibility flag, exposed in toMap as "visible"; the
 * Boolean argument is unboxed on construction, so null throws.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LEVisibilityChangedEventImpl extends LayoutElementEventImpl {
	boolean visible;

	LEVisibilityChangedEventImpl(Location location, LayoutElementDescription le, Boolean isVisible) {
		super(1054, location, le);
		visible = isVisible;
	}
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("visible", visible);
		return map;
	}

}
