package com.ralvavan.utils.zave;

import com.ralvavan.utils.AQFileDescriptionInterface;

import java.util.Date;

/**
 * A downloaded document folder: download state, last reading and cache size; ordered most
 * recent first.
 */
public interface ZaveFileDescriptionInterface extends AQFileDescriptionInterface, Comparable<ZaveFileDescriptionInterface>
{
	/**
	 * Turns each description of a folder listing into the caller's own item.
	 */
	interface ZaveDescTransformerInterface<CustomDesc>
	{
		CustomDesc transformZaveDataDescription(ZaveFileDescriptionInterface description);
	}

	Date getDownloadedDate();

	Date getLastReadDate();

	void setLastReadDate(Date lastReadDate);

	long getZaveCacheSize();

	void setZaveCacheSize(long zaveCacheSize);

	boolean isCompletelyDownloaded();

	void setCompletelyDownload(boolean isCompletelyDownload);
}
