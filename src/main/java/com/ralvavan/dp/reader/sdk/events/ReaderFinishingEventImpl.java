/*
 * Event 1003, a lifecycle event that adds an elapsed time, taken as Long so reflective lookup
 * matches, under the "elapsed" key.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class ReaderFinishingEventImpl extends ReaderLifecycleEventImpl {
	long elapsed;
	ReaderFinishingEventImpl(Location location, Long elapsedTime) {
		super(1003, location);
		elapsed = elapsedTime;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("elapsed", elapsed);
		return map;
	}

}
