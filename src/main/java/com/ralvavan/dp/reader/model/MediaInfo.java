package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.MediaType;
import com.ralvavan.dp.reader.model.Constants.Size;

import java.util.HashMap;
import java.util.Map;

public class MediaInfo 
{
	private String mediaId;
	private MediaType mediaType;
	private Size mediaSize;	
	private String defaultLocale;
	/**
	 * Maps a locale to its stored value. Keys are whatever strings callers pass.
	 */
	private Map<String, String> locales = new HashMap<String, String>();

	/**
	 * Returns null for a locale that has no entry. No fallback to the default locale happens here.
	 */
	public String getLocalized(String locale)
	{
		if (locales.containsKey(locale))
			return locales.get(locale);
		
		return null;
	}
	
	public String getDefaultLocalized()
	{
		// While the default locale is unset, this looks up the entry stored under a null key, if
		// there is one.
		return getLocalized(defaultLocale);
	}
	
	/**
	 * @param defaultLocale the defaultLocale to set
	 */
	public void setDefaultLocale(String defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	/**
	 * @param video the value to store for the locale
	 * @param locale the locale
	 */
	public void putLocale(String video, String locale) {

		// A repeated locale overwrites the earlier value.
		this.locales.put(locale, video);
	}
	
	public String toString()
	{
		return "Media [id=" + mediaId + ", mediaType=" + mediaType + ", size=" + mediaSize + ", defaultLocale="
				+ defaultLocale + ", locales=" + locales + "]";
	}

	/**
	 * @return the mediaId
	 */
	public String getMediaId() {
		return mediaId;
	}

	/**
	 * @param mediaId the mediaId to set
	 */
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * @param mediaType the mediaType to set
	 */
	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * @param mediaSize the mediaSize to set
	 */
	public void setMediaSize(Size mediaSize) {
		this.mediaSize = mediaSize;
	}	
}
