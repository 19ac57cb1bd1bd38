/*
 * Recognises and describes zave directories on disk. A directory counts as a zave when it holds a
 * .downloaded marker, a .read marker with a non-zero modification time, or one of the info files
 * tested in isValid. The list builders scan a parent directory, keep such entries and wrap each in
 * a ZaveFileDescription, optionally passing it through a transformer. ZaveFileDescription reads
 * its last-read date, completion flag and cache size from disk lazily, caches them, and orders
 * zaves by most recent activity.
 */
package com.ralvavan.utils.zave;

import com.ralvavan.utils.AQFileMemoryService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZaveMemoryService
{
	public static final String LAST_DOWNLOAD_FILE_NAME = ".downloaded";
	public static final String LAST_READ_FILE_NAME = ".read";
	
	/**
	 * @param zavesDir : directory containing the zaves
	 * @return
	 */
	public static List<ZaveFileDescription> buildZaveDescriptionList(File zavesDir)
	{
		List<ZaveFileDescription> arrayList = new ArrayList<ZaveFileDescription>();
		// listFiles returns null if zavesDir is not a readable directory; an empty list is
		// returned then.
		File[] listFiles = zavesDir.listFiles();
		if (listFiles == null)
		{
			return arrayList;
		}
		
		for (File zaveFile : listFiles)
		{
			if (isZaveFile(zaveFile))
			{
				arrayList.add(new ZaveFileDescription(zaveFile));
			}
		}
		
		return arrayList;
	}
	
	/**
	 * @param <CustomDesc>  class of the desc objects to create, must implement {@link Comparable}
	 * @param zavesDir : directory containing the zaves
	 * @param transformer : builds the custom desc of each zave
	 * @return
	 */
	public static <CustomDesc extends Comparable> List<CustomDesc> buildZaveDescriptionList(File zavesDir, ZaveFileDescriptionInterface.ZaveDescTransformerInterface<CustomDesc> transformer)
	{
		// Each description goes to the transformer right after creation. The resulting list is not
		// sorted here, even though CustomDesc must be Comparable.
		List<CustomDesc> arrayList = new ArrayList<CustomDesc>();
		File[] listFiles = zavesDir.listFiles();
		if (listFiles == null)
		{
			return arrayList;
		}
		
		for (File zaveFile : listFiles)
		{
			if (isZaveFile(zaveFile))
			{
				arrayList.add(transformer.transformZaveDataDescription(new ZaveFileDescription(zaveFile)));
			}
		}
		
		return arrayList;
	}
	
	public static File buildFileFromZaveId(File zaveDir, String zaveId)
	{
		if(zaveDir != null)
		{
			// The id is appended after a separator, so an id such as a directory name plus
			// "/.read" yields a path inside that zave directory; the marker checks rely on this.
			return new File(zaveDir + File.separator + zaveId);
		}
		return null;
	}
	
	public static ZaveFileDescription buildZaveDescription(File zaveDir, String zaveId)
	{
		return new ZaveFileDescription(buildFileFromZaveId(zaveDir, zaveId));
	}
	
	
	public static boolean isZaveCompletelyDownloaded(File zavesDir)
	{
		// The parent plus the name rebuilds the directory path, so this tests for the file
		// zavesDir/.downloaded.
		return buildFileFromZaveId(zavesDir.getParentFile(), zavesDir.getName() + File.separator + LAST_DOWNLOAD_FILE_NAME).exists();
	}
	public static boolean isZaveFileCompletelyDownloaded(File zavesFile)
	{
		return buildFileFromZaveId(zavesFile.getParentFile(), zavesFile.getName() + File.separator + LAST_DOWNLOAD_FILE_NAME).exists();
	}
	
	public static boolean isZaveFile(File potentialFile) {
		if (potentialFile.isDirectory()) {

			// The tests short-circuit in this order. A .read marker whose modification time is 0
			// does not count, because getLastReadDate gives the same Date(0) as for a missing
			// file.
			return (isZaveCompletelyDownloaded(potentialFile) || getLastReadDate(potentialFile).getTime() != 0 || isValid(potentialFile));
		}
		
		return false;
	}
	
	public static Date getLastReadDate(File zaveDirectory)
	{
		File lastReadFile = buildFileFromZaveId(zaveDirectory.getParentFile(), zaveDirectory.getName() + File.separator + LAST_READ_FILE_NAME);

		if (lastReadFile.exists())
		{
			return new Date(lastReadFile.lastModified());
		}
		else
		{
			// Date(0) stands for never read; compareTo then falls back to the modification date.
			return new Date(0);
		}
	}
	
	public static boolean isValid(File zaveDir) 
	{
        String zavePath = zaveDir.getPath();
        // comicInfo.xml counts only when no comicInfo.proj sits beside it, while either
        // documentInfo file is enough on its own.
        return  new File(zaveDir.getPath(), "documentInfo.proj").exists()
                        || new File(zavePath, "documentInfo.xml").exists()
                        || (!new File(zavePath, "comicInfo.proj").exists()
                                        && new File(zavePath, "comicInfo.xml").exists());
	}
	
	public static class ZaveFileDescription extends AQFileMemoryService.AQFileDescription implements ZaveFileDescriptionInterface
	{
		public Date _lastReadDate;
		/**
		 * null means not yet known. Once computed or set, the value is kept and the disk is not
		 * checked again.
		 */
		public Boolean _isCompletelyDownload = null;
		public long _zaveCacheSize;
		
		public ZaveFileDescription(File zaveDir)
		{
			super(zaveDir);
		}
		
		/**
		 * copy all description data
		 * @param data
		 */
		public ZaveFileDescription(ZaveFileDescription data)
		{
			super(data);
			_lastReadDate = data.getLastReadDate();
			// Reading through the getters also computes and caches these values on data. The cache
			// size is not copied and is measured again on demand.
			_isCompletelyDownload = data.isCompletelyDownloaded();
		}

		public Date getDownloadedDate()
		{
			return getModificationDate();
		}

		public Date getLastReadDate()
		{
			Date toRet = _lastReadDate;
			
			if (toRet == null)
			{
				toRet = ZaveMemoryService.getLastReadDate(getFile());
			}
			
			_lastReadDate = toRet;
			
			return toRet;
		}

		public long getZaveCacheSize()
		{
			long toRet = _zaveCacheSize;
			
			// Zero means unknown, so a directory whose measured size is 0 is measured again on
			// every call.
			if (toRet == 0)
			{
				// Size is measured on the zave directory itself.
				toRet = AQFileMemoryService.getFileSize(getFile());
			}
			
			_zaveCacheSize = toRet;
			
			return toRet;
		}

		public boolean isCompletelyDownloaded()
		{
			Boolean toRet = _isCompletelyDownload;
			
			if (toRet == null)
			{
				toRet = ZaveMemoryService.isZaveFileCompletelyDownloaded(getFile());
			}
			
			_isCompletelyDownload = toRet;
			
			return toRet;
		}

		public void setCompletelyDownload(boolean isCompletelyDownload)
		{
			_isCompletelyDownload = isCompletelyDownload;
		}

		public void setLastReadDate(Date lastReadDate)
		{
			_lastReadDate = lastReadDate;
		}

		public void setZaveCacheSize(long zaveCacheSize)
		{
			_zaveCacheSize = zaveCacheSize;
		}

		public int compareTo(ZaveFileDescriptionInterface arg0)
		{
			long maxDate = Math.max(arg0.getLastReadDate().getTime(), arg0.getModificationDate().getTime());
			long maxDate2 = Math.max(getLastReadDate().getTime(), getModificationDate().getTime());
			// Example: if this zave's latest date is 200 ms and the other's is 100 ms, diff is 100
			// and the result is -1. Sorting therefore puts the most recently read or modified zave
			// first.
			long diff = maxDate2-maxDate;
			
			if (diff > 0)
			{
				return -1;
			}
			else if (diff < 0)
			{
				return 1;
			}
			
			return 0;
		}
	}
}
