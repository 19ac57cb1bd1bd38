/*
 * Persists one piece of user data as a type, a key, a timestamp and a metadata string, copied from
 * a RemoteUserData2. Its static helpers build and update the reading-history JSON kept in that
 * metadata. Each source object carries its own dates, time spent, progress and location.
 * mergeReadingHistoryMetaData folds a new read into existing metadata and then has
 * updateReadingHistoryRootMetaDataFromSources recompute the issue-level totals from the sources.
 * ReadingHistoryEntry parses the result, and the location getters read single values back from it.
 */
package com.ralvavan.dp.kioskkit.model;

import app.reading.ReadProgress;
import app.reading.ReadProgress.ReadLocation;
import com.ralvavan.dp.connection.model.RemoteUserData2;
import com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Iterator;

/**
 * This class is the "default persistable" model of a user data.
 * 
 */
@DatabaseTable(tableName = RemoteUserData.DB_TABLE_NAME)
public class RemoteUserData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static final String DB_TABLE_NAME = "UserData";
	public static final String DATA_KEY_FIELD_NAME = "key";
	public static final String DATA_METADATA_FIELD_NAME = "metadata";
	public static final String DATA_TIMESTAMP_FIELD_NAME = "timestamp";
	public static final String DATA_TYPE_FIELD_NAME = "type";
	
	@DatabaseField(columnName = DATA_TYPE_FIELD_NAME)
	private RemoteUserDataType _type;
	/**
	 * The key is the primary key, so storing another entry with the same key targets the same row.
	 */
	@DatabaseField(columnName = DATA_KEY_FIELD_NAME, id = true)
	private String _key;
	@DatabaseField(columnName = DATA_TIMESTAMP_FIELD_NAME)
	private long _timestamp;
	@DatabaseField(columnName = DATA_METADATA_FIELD_NAME)
	private String _metadata;
	
	/**
	 * No-argument constructor that ORMLite needs to create rows when loading them.
	 */
	public RemoteUserData() {
		
	}
	
	/**
	 * The type is passed in separately, and the other three fields are copied from the given
	 * object.
	 */
	public RemoteUserData(RemoteUserDataType type, RemoteUserData2 remoteUserData)
	{
		_type = type;
		_key = remoteUserData.getKey();
		_timestamp = remoteUserData.getTimestamp();
		_metadata = remoteUserData.getMetadata();
	}
	
	public String getKey()
	{
		return _key;
	}
	
	public String getMetadata()
	{
		return _metadata;
	}
	
	public long getTimestamp()
	{
		return _timestamp;
	}
	
	public RemoteUserDataType getType()
	{
		return _type;
	}
	
	public void setKey(String key)
	{
		_key = key;
	}
	
	public void setMetadata(String metadata)
	{
		_metadata = metadata;
	}
	
	public void setTimestamp(long timestamp)
	{
		_timestamp = timestamp;
	}
	
	public void setType(RemoteUserDataType type)
	{
		_type = type;
	}
	
	/**
	 * The time spent is derived from the two dates; for example, start 100 and end 160 give 60.
	 * The location fields are copied as given so that getLastSourceLocationFromMetadata can
	 * rebuild a ReadLocation later.
	 */
	public static JsonObject createReadingHistoryMetaDataForSource(String sourceID, float progress, long startDate,
	        long endDate, ReadLocation currentLocation)
	{
		JsonObject jsonSource = new JsonObject();
		jsonSource.addProperty("source_id", sourceID);
		jsonSource.addProperty("start_date", startDate);
		jsonSource.addProperty("end_date", endDate);
		jsonSource.addProperty("time_spent", (endDate - startDate));
		jsonSource.addProperty("progress", progress);
		jsonSource.addProperty("location", currentLocation._location);
		jsonSource.addProperty("location_type", currentLocation._type);
		jsonSource.addProperty("reader_id", currentLocation._reader);
		
		return jsonSource;
	}
	
	/**
	 * Returns null when the metadata has no "cross_location" key.
	 */
	public static String getLastCrossLocationFromMetadata(String remoteMetaData)
	{
		String crossLocation = null;
		
		JsonObject jsonIssue = new JsonParser().parse(remoteMetaData).getAsJsonObject();
		if (jsonIssue != null)
		{
		    JsonElement crossLocationE = jsonIssue.get("cross_location"); 
			if (crossLocationE != null)
			{
			    crossLocation = crossLocationE.getAsString();
			}
		}
		
		return crossLocation;
	}

	/**
	 * Returns null when there is no "sources" array or when no source has the given id. Any
	 * location key missing from the matched source leaves the ReadLocation field at its default
	 * value.
	 */
	public static ReadLocation getLastSourceLocationFromMetadata(String remoteMetaData, String sourceID)
	{
		ReadLocation location = null;
		
		JsonObject jsonIssue = new JsonParser().parse(remoteMetaData).getAsJsonObject();
		if (jsonIssue != null)
		{
		    JsonArray jsonSources = jsonIssue.getAsJsonArray("sources");
			if(jsonSources != null)
            {
                for(JsonElement elt: jsonSources)
                {
                    JsonObject jsource = elt.getAsJsonObject();
                    JsonElement srcIDE = jsource.get("source_id");
                    
                    if(srcIDE != null && sourceID.equals(srcIDE.getAsString()))
                    {
                        location = new ReadLocation();
                        JsonElement jsLoc = jsource.get("location");
                        if(jsLoc != null)
                            location._location = jsLoc.getAsString();
                        jsLoc = jsource.get("location_type");
                        if(jsLoc != null)
                            location._type = jsLoc.getAsString();
                        jsLoc = jsource.get("reader_id");
                        if(jsLoc != null)
                            location._reader = jsLoc.getAsString();
                        
                        // Only the first source with a matching id is read.
                        break;
                    }
                }
            }
		}
		
        return location;
	}
	
	/**
	 * The new source object is built before the branch, because both paths add it. When there is
	 * no existing metadata, a new root is created with issue-level values seeded from this read.
	 */
	public static String mergeReadingHistoryMetaData(String existingRemoteMetaData, ReadProgress lastReadProgress,
	        long readEnd)
	{
		JsonObject jsonIssue;
		
		JsonObject jsonSource = createReadingHistoryMetaDataForSource(lastReadProgress.getSourceId(), 
				lastReadProgress.getProgress(), lastReadProgress.getReadStart(), readEnd, lastReadProgress.getLocation());
		
		// Existing metadata must have a "sources" array, and each source it checks must have a
		// source_id, or the call throws.
		if (existingRemoteMetaData != null) {
			jsonIssue = new JsonParser().parse(existingRemoteMetaData).getAsJsonObject();
			JsonArray jsonSources = jsonIssue.getAsJsonArray("sources");
			for (Iterator<JsonElement> i = jsonSources.iterator(); i.hasNext(); ) {
				JsonObject source = i.next().getAsJsonObject();
				if (source.get("source_id").getAsString().equals(lastReadProgress.getSourceId()) == false) {
					continue;
				}
				mergeReadingHistoryMetaDataForSource(jsonSource, source);
				// The old entry is removed through the iterator and the loop stops at once, so the
				// add after the loop does not disturb the iteration.
				i.remove();
				break;
			}
			// The merged or new source is always appended, so the source updated last ends up at
			// the end of the array.
			jsonSources.add(jsonSource);
		}
		else {
			// Seeding the root start_date, end_date and progress gives the min/max pass that
			// follows a starting value to compare against.
			jsonIssue = new JsonObject();
			JsonArray jsonSources = new JsonArray();
			jsonSources.add(jsonSource);
			jsonIssue.addProperty("issue_id", lastReadProgress.getIssueId());
			jsonIssue.addProperty("start_date", lastReadProgress.getReadStart());
			jsonIssue.addProperty("end_date", readEnd);
			jsonIssue.addProperty("time_spent", (readEnd - lastReadProgress.getReadStart()));
			jsonIssue.addProperty("progress", lastReadProgress.getProgress());
            jsonIssue.addProperty("cross_location", lastReadProgress.getCrossLocation());
			jsonIssue.add("sources", jsonSources);
		}
		
		// For existing metadata the root start_date and end_date can only widen and the progress
		// can only rise, because the old root values take part in the min/max. The root time_spent
		// is replaced by the sum over the sources.
		updateReadingHistoryRootMetaDataFromSources(jsonIssue);
		// Written after the recomputation, so the cross location from this read always replaces
		// any stored one.
		jsonIssue.addProperty("cross_location", lastReadProgress.getCrossLocation());
		
		return new Gson().toJson(jsonIssue);
	}
	
	/**
	 * Keeps the earlier start, the higher progress and the summed time. For example, an old source
	 * with start 100, progress 0.4 and time 50 plus a new one with start 200, end 260, progress
	 * 0.3 and time 60 gives start 100, end 260, progress 0.4 and time 110.
	 */
	public static void mergeReadingHistoryMetaDataForSource(JsonObject newJsonSource, JsonObject oldJsonSource)
	{
		newJsonSource.add("start_date", oldJsonSource.get("start_date"));
		newJsonSource.addProperty("progress", Float.valueOf(Math.max(
		        oldJsonSource.get("progress").getAsFloat(), newJsonSource.get("progress").getAsFloat())));
		newJsonSource.addProperty("time_spent",
		        (oldJsonSource.get("time_spent").getAsLong() + newJsonSource.get("time_spent").getAsLong()));
	}
	
	/**
	 * The root must already have start_date, end_date and progress. The root time_spent is the
	 * plain sum over the sources; for example, sources with 60 and 110 give 170, whatever value it
	 * held before.
	 */
	public static void updateReadingHistoryRootMetaDataFromSources(JsonObject jsonIssue)
	{
		long timeSpentSummary = 0;
		for (JsonElement jsonSourceElement : jsonIssue.getAsJsonArray("sources")) {
			JsonObject jsonSource = jsonSourceElement.getAsJsonObject();
			jsonIssue.addProperty("start_date", Long.valueOf(Math.min(
			        jsonIssue.get("start_date").getAsLong(), jsonSource.get("start_date").getAsLong())));
			jsonIssue.addProperty("end_date", Long.valueOf(Math.max(
			        jsonIssue.get("end_date").getAsLong(), jsonSource.get("end_date").getAsLong())));
			jsonIssue.addProperty("progress", Float.valueOf(Math.max(
			        jsonIssue.get("progress").getAsFloat(), jsonSource.get("progress").getAsFloat())));
			timeSpentSummary += jsonSource.get("time_spent").getAsLong();
		}
		jsonIssue.addProperty("time_spent", Long.valueOf(timeSpentSummary));
	}
}
