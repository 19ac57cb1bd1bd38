/*
 * Shared base for the media events 1061, 1062 and 1063, each subclass fixing its own code; it
 * stores a progress value and exposes it in toMap as "progress".
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LEMediaEventImpl extends LayoutElementEventImpl {
	float progress;

	LEMediaEventImpl(int eventType, Location location, LayoutElementDescription le, Float p) {
		super(eventType, location, le);
		progress = p;
	}
	
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("progress", progress);
		return map;
	}
}
