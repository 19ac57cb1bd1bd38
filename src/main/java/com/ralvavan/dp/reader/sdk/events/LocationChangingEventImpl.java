/*
 * Event 1041 for moving between locations: the source becomes the base event's location, and toMap
 * adds the target, elapsed seconds at the source and a user flag, which onLocationsChanged always
 * passes as false.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LocationChangingEventImpl extends EngineEventImpl {
	Location target;
	long elapsed;
	boolean userInitiated;

	LocationChangingEventImpl(Location source, Location target, Long elapsed, Boolean userInitiated) {
		super(1041, source);
		this.target = target;
		this.elapsed = elapsed;
		this.userInitiated = userInitiated;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("target", target);
		map.put("elapsed", elapsed);
		map.put("user", userInitiated);
		return map;
	}

}
