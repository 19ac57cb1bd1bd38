/*
 * Reads one issue's reading-history JSON, taken from the metadata of a RemoteUserData, into
 * read-only fields, with a nested Source for each entry of its "sources" array. The JSON shape is
 * the one that RemoteUserData's merge helpers write.
 */
package com.ralvavan.dp.kioskkit.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An entry in the reading history.
 */
public class ReadingHistoryEntry {
	private String _issueID;
	private Date _startDate;
	private Date _endDate;
	/**
	 * Kept exactly as stored, unlike the dates, which are multiplied by 1000 when read.
	 */
	private long _timeSpent;
	private float _progress;
	/**
	 * Stays null when the metadata has no "cross_location" key.
	 */
	private String _crossLocation;
	private List<Source> _sources;
	
	/**
	 * The key becomes the issue id. The keys start_date, end_date, time_spent, progress and
	 * sources must be present, because JsonObject.get returns null for a missing key and the getAs
	 * call on it then throws.
	 */
	public ReadingHistoryEntry(RemoteUserData userData) {
		_issueID = userData.getKey();
		JsonObject jsonIssue = new JsonParser().parse(userData.getMetadata()).getAsJsonObject();
		// Stored values are read as seconds and turned into Date milliseconds; for example, 1000
		// becomes 1,000,000 ms.
		_startDate = new Date(jsonIssue.get("start_date").getAsLong() * 1000);
		_endDate = new Date(jsonIssue.get("end_date").getAsLong() * 1000);
		_timeSpent = jsonIssue.get("time_spent").getAsLong();
		_progress = jsonIssue.get("progress").getAsFloat();
		
		if (jsonIssue.has("cross_location")) {
			_crossLocation = jsonIssue.get("cross_location").getAsString(); 
		}
		
		JsonArray jsonSources = jsonIssue.get("sources").getAsJsonArray();
		// Sized to the array length so filling the list never grows it.
		_sources = new ArrayList<ReadingHistoryEntry.Source>(jsonSources.size());
		for (JsonElement jsonSource: jsonSources) {
			_sources.add(new Source(jsonSource.getAsJsonObject()));
		}
	}
	
	public String getCrossLocation() {
		return _crossLocation;
	}
	
	public Date getEndDate() {
		return _endDate;
	}
	
	public String getIssueID() {
		return _issueID;
	}
	
	public float getProgress() {
		return _progress;
	}
	
	public List<Source> getSources() {
		return _sources;
	}
	
	public Date getStartDate() {
		return _startDate;
	}
	
	public long getTimeSpent() {
		return _timeSpent;
	}
	
	/**
	 * A source entry within the reading history entry.
	 */
	public static class Source {
		private String _sourceID;
		private Date _startDate;
		private Date _endDate;
		private long _timeSpent;
		private float _progress;
		private String _location;
		
		/**
		 * All six keys are required. Extra keys that RemoteUserData also writes, such as
		 * location_type and reader_id, are ignored here.
		 */
		public Source(JsonObject jsonSource) {
			_sourceID = jsonSource.get("source_id").getAsString();
			_startDate = new Date(jsonSource.get("start_date").getAsLong() * 1000);
			_endDate = new Date(jsonSource.get("end_date").getAsLong() * 1000);
			_timeSpent = jsonSource.get("time_spent").getAsLong();
			_progress = jsonSource.get("progress").getAsFloat();
			_location = jsonSource.get("location").getAsString();
		}
		
		public Date getEndDate() {
			return _endDate;
		}
		
		public String getLocation() {
			return _location;
		}
		
		public float getProgress() {
			return _progress;
		}
		
		public String getSourceID() {
			return _sourceID;
		}
		
		public Date getStartDate() {
			return _startDate;
		}
		
		public long getTimeSpent() {
			return _timeSpent;
		}
	}
}
