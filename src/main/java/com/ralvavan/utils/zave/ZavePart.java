/*
 * Describes one downloadable part of a zave and builds parts from parsed maps. createFirstZavePart
 * makes a virtual first part from the zave's own description, and createZaveParts makes one part
 * per entry and sorts them. Order comes from the first run of digits in the part name, so parts
 * without digits, such as the virtual first part at -1, sort before numbered ones.
 */
package com.ralvavan.utils.zave;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZavePart implements Comparable<ZavePart>, Serializable
{
	private static final long serialVersionUID = -8677165288744110425L;
	
	String _id;
	String _partName;
	long _zavePartSize;
	long _zaveSize;
	String _zavePartSrc;
	long _firstPartSize;
	
	/**
	 * Position of the part, taken from the first number in its name
	 * 
	 * @return {@link Integer} number, -1 if the name has no number
	 */
	public Integer getZavePartPosition()
	{
		String zavePartId = _partName;
		Integer position = -1;
		// Example: "part12b3" becomes ";12;3", which splits into "", "12" and "3"; the empty entry
		// is skipped and 12 is returned. "zave.zaveParts" becomes ";", which splits into nothing,
		// so the result is -1. _partName must be non-null, and a digit run beyond int range makes
		// parseInt throw NumberFormatException.
		String s = zavePartId.replaceAll("[^0-9]+", ";").trim();
		String[] split = s.split(";");
		int i = 0;
		
		while (i < split.length && TextUtils.isEmpty(split[i]))
		{
			i++;
		}
		
		if (i < split.length)
		{
			position = Integer.parseInt(split[i]);
		}
		
		return position;
	}
	
	public int compareTo(ZavePart arg0)
	{
		// Equal positions compare as 0, so "a1" and "b1" tie.
		return getZavePartPosition().compareTo(arg0.getZavePartPosition());
	}

	public String getId()
	{
		return _id;
	}
	
	public String getPartName()
	{
		return _partName;
	}
	
	public long getZavePartSize()
	{
		return _zavePartSize;
	}
	
	public String getZavePartSrc()
	{
		return _zavePartSrc;
	}
	
	public long getZaveSize()
	{
		return _zaveSize;
	}
	
	public void setId(String id)
	{
		this._id = id;
	}
	
	public void setPartName(String partName)
	{
		this._partName = partName;
	}
	
	public void setZavePartSize(long zavePartSize)
	{
		this._zavePartSize = zavePartSize;
	}
	
	public void setZavePartSrc(String zavePartSrc)
	{
		this._zavePartSrc = zavePartSrc;
	}
	
	public void setZaveSize(long zaveSize)
	{
		this._zaveSize = zaveSize;
	}
	
	/**
	 * First part is a virtual part built from the zave description
	 * @param zaveDump
	 * @return
	 */
	public static ZavePart createFirstZavePart(Map<String, Object> zaveDump)
	{
		ZavePart firstPart = new ZavePart();
		firstPart.setId("zave.zaveParts");
		firstPart.setPartName("zave.zaveParts");
		
		// The size is set only when the key is present; otherwise it stays 0.
		if (zaveDump.get("filesize") != null)
		{
			firstPart.setZavePartSize(CollectionsUtils.optLongFromMap(zaveDump, "filesize", 0));
		}
		
		firstPart.setZavePartSrc(CollectionsUtils.optStringFromMap(zaveDump, "source", ""));
		
		// An empty source falls back to resourcesBaseUrl, or to "" if that key is missing too.
		if (TextUtils.isEmpty(firstPart.getZavePartSrc()))
		{
			firstPart.setZavePartSrc(CollectionsUtils.optStringFromMap(zaveDump, "resourcesBaseUrl", ""));
		}
		
		return firstPart;
	}
	
	public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> parts)
	{
		List<ZavePart> zaveParts = null;
		
		// Null or empty input returns null, not an empty list.
		if (parts != null && parts.size() > 0)
		{
			zaveParts = new ArrayList<ZavePart>();
			Iterator<HashMap<String, Object>> iterator = parts.iterator();
			
			while (iterator.hasNext())
			{
				HashMap<String, Object> zavePartData = iterator.next();
				ZavePart zavePart = new ZavePart();
				zavePart.setId(CollectionsUtils.optStringFromMap(zavePartData, "id", null));
				// The id also serves as the name, so sorting uses the digits in the id.
				zavePart.setPartName(CollectionsUtils.optStringFromMap(zavePartData, "id", null));
				zavePart.setZavePartSize(CollectionsUtils.optLongFromMap(zavePartData, "filesize", 0));
				zavePart.setZavePartSrc(CollectionsUtils.optStringFromMap(zavePartData, "src", null));
				zaveParts.add(zavePart);
			}
			
			Collections.sort(zaveParts);
		}
		
		return zaveParts;
	}
}
