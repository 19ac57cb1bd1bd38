/*
 * Event 1033 with fixed feature code 5 and a target location, which toMap adds under "target".
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class TocJumpingEventImpl extends UserInterfaceEventImpl {

	Location target;
	TocJumpingEventImpl(Location location, Location t) {
		super(1033, location, 5);
		target = t;
	}
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("target", target);
		return map;
	}

}
