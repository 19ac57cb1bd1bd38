/*
 * Holds one piece of remote user data: a key, a metadata string holding a JSON object, and a
 * timestamp. It converts between that form and JSON or loosely typed maps. fromJson and fromMap
 * build instances through anonymous subclasses whose initializers call the setters. toJson writes
 * a collection as one JSON object keyed by each item's key, and appendJson writes each item's own
 * body. The throws clauses refer to java.text.ParseException, not the runtime ParseException in
 * this package.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Remote data with Json-kind metadata.
 */
public class RemoteUserData2
{

	protected String key;
	protected String metadata;
	protected long timestamp;

	public RemoteUserData2()
	{
	}

	public RemoteUserData2(final String key, final String metadata, final long timestamp)
	{
		super();
		this.key = key;
		this.metadata = metadata;
		this.timestamp = timestamp;
	}

	public String getKey()
	{
		return key;
	}

	public String getMetadata()
	{
		return metadata;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setKey(final String key)
	{
		this.key = key;
	}

	public void setMetadata(final String metadata)
	{
		this.metadata = metadata;
	}

	public void setTimestamp(final long timestamp)
	{
		this.timestamp = timestamp;
	}

	@Override
	public String toString()
	{
		return "RemoteUserDataInfo[key=" + key + ", timestamp=" + timestamp + "]";
	}

	/**
	 * Each constant carries the key text used for that kind of data, returned by getKey.
	 */
	public enum RemoteUserDataType
	{
		READING_HISTORY("ReadingHistory"),
		FAVORITE_TITLE("FavoriteTitle");

		static final long serialVersionUID = 1L;

		private String _key;

		RemoteUserDataType(final String key)
		{
			_key = key;
		}

		public String getKey()
		{
			return _key;
		}

	}

	/**
	 * Creates a RemoteUserDataInfo from a json string.
	 */
	public static RemoteUserData2 fromJson(final String json) throws ParseException
	{
		// The input must be a JSON object holding "key", "timestamp" and an object-valued
		// "metadata"; if any is missing, a NullPointerException is thrown, and a metadata value
		// that is not an object throws IllegalStateException.
		final JsonParser parser = new JsonParser();
		final JsonElement info = parser.parse(json);
		final JsonObject jsonObject = info.getAsJsonObject();

		return new RemoteUserData2()
		{
			{
				setKey(jsonObject.get("key").getAsString());
				setTimestamp(jsonObject.get("timestamp").getAsLong());
				// The metadata object is serialized back to compact JSON text, so appendJson can
				// later write it out verbatim.
				setMetadata(jsonObject.get("metadata").getAsJsonObject().toString());
			}
		};
	}

	/**
	 * Creates a RemoteUserDataInfo from a Map object.
	 */
	public static RemoteUserData2 fromMap(final Map<String, Object> remoteUserDataMap) throws ParseException
	{
		return new RemoteUserData2()
		{
			{
				setKey((String)remoteUserDataMap.get("key"));
				// The timestamp must be stored as a String holding an int. Integer.parseInt
				// rejects values outside the int range, for example "3000000000", with
				// NumberFormatException, and a non-String value fails the cast.
				setTimestamp(Integer.parseInt((String)remoteUserDataMap.get("timestamp")));
				setMetadata((String)remoteUserDataMap.get("metadata"));
			}
		};
	}

	/**
	 * For each map : creates remoteUserData and add them to the collection.
	 */
	public static void addAllFromMaps(final Collection<RemoteUserData2> datas, final List<Map<String, Object>> datasMap) throws ParseException
	{
		// Stops at the first map that fails to convert; items added before that point stay in the
		// collection.
		for (Map<String, Object> map : datasMap)
		{
			RemoteUserData2 rud = fromMap(map);
			datas.add(rud);
		}
	}

	public static void appendJson(final StringBuilder json, final RemoteUserData2 remoteUserData) throws UnsupportedEncodingException
	{
		// The key and metadata are written without escaping, so the key must not contain quotes
		// and metadata must already be valid JSON text.
		json.append("{\"key\":\"").append(remoteUserData.key).append("\",\"timestamp\":").append(remoteUserData.timestamp).append(",\"metadata\":");
		// Metadata
		if (TextUtils.isEmpty(remoteUserData.metadata))
		{
			// Empty or null metadata is written as {}, so the output remains valid JSON.
			json.append("{}");
		} else
		{
			json.append(remoteUserData.metadata);
		}
		json.append("}");
	}

	/**
	 * RemoteUserData objects to Json string
	 */
	public static String toJson(final Collection<RemoteUserData2> datas) throws UnsupportedEncodingException
	{
		StringBuilder json = new StringBuilder();
		json.append('{');
		// Duplicate keys in the collection produce duplicate JSON members. For example, items "a"
		// and "b" give {"a":{...},"b":{...}}.
		for (RemoteUserData2 remoteUserData : datas)
		{
			json.append('"').append(remoteUserData.key).append("\":");
			appendJson(json, remoteUserData);
			json.append(',');
		}
		// drop the trailing comma
		if (!datas.isEmpty())
		{
			// Removes the single trailing comma; an empty collection skips this and yields "{}".
			json.setLength(json.length() - 1);
		}
		json.append('}');
		return json.toString();
	}

}
