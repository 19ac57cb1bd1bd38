/*
 * Event 1035 carrying a UI feature code and a visibility flag; toMap appends "visible" after the
 * entries its superclasses add.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class FeatureStateChangedEventImpl extends UserInterfaceEventImpl {
	boolean visible;

	FeatureStateChangedEventImpl(Location location, Integer fc, Boolean v) {
		super(1035, location, fc);
		visible = v;
	}
	
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("visible", visible);
		return map;
	}
}
