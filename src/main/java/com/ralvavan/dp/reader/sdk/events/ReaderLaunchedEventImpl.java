/*
 * Event 1001, a lifecycle event that records a document id string and adds it to the map under
 * "docID".
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

public class ReaderLaunchedEventImpl extends ReaderLifecycleEventImpl {
	String documentId;
	ReaderLaunchedEventImpl(Location location, String docId) {
		super(1001, location);
		documentId = docId;
	}
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("docID", documentId);
		return map;
	}

}
