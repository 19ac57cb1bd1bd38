/*
 * Event 1032 with fixed feature code 6, storing the search terms and hit count that
 * onSearchResults passes; toMap adds "terms" and "count".
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class SearchedEventImpl extends UserInterfaceEventImpl {
	String terms;
	int count;
	SearchedEventImpl(Location location, String t, Integer c) {
		super(1032, location, 6);
		terms = t;
		count = c;
	}
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("terms", terms);
		map.put("count", count);
		return map;
	}
}
