/*
 * Root event type: stores the code, the UTC-second time of construction, the given location and
 * the ReaderOptions singleton's issue data. toMap returns an insertion-ordered map of type name,
 * formatted time and location, which subclasses extend after calling super.toMap(); toString
 * prints it as Event{...}.
 */
package com.ralvavan.dp.reader.sdk.events;

import app.reader.stats.ReaderOptions;
import app.time.TimeUtils;

import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReaderEventImpl implements ReaderPlugin {
	int type;
	long timestamp;
	Location location;

	IssueData document;

	ReaderEventImpl(int type, Location location) {
		this.type = type;
		timestamp = TimeUtils.nowUtcSeconds();
		this.location = location;
		
		ReaderOptions ro = ReaderOptions.getInstance();
		document = ro.getIssueData();
 	}

	public Map<String, Object> toMap() {
		return new LinkedHashMap<String, Object>() {
			{
				put("type", EventBusServiceImpl.eventTypeName(type));
				put("time", TimeUtils.formatTimestamp(timestamp));
				put("cloc", location);
			}
		};
	}
	
	@Override
	public String toString() {
		return "Event" + toMap().toString();
	}
}
