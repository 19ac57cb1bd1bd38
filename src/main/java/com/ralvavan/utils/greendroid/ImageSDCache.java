package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores bitmaps as PNG files in one directory, one file per key. Every public method except
 * getBitmap does nothing, or returns false, while the disk cache is disabled.
 */
public class ImageSDCache {
	
	private static final String LOG_TAG = "ImageSDCache";

	protected String _diskCacheDirectory;

	
	private boolean _isDiskCacheEnabled;

	private BitmapFactory.Options _defaultOptions = new BitmapFactory.Options();
	
	public ImageSDCache() {

		_defaultOptions.inDither = true;
		_defaultOptions.inScaled = true;
		_defaultOptions.inPurgeable = true;
		// One 8 KB scratch buffer is reused by every decode. getBitmap is synchronized, so only
		// one decode uses it at a time.
		_defaultOptions.inTempStorage = new byte[8192];

	}


	/**
	 * Convenient method to build a "Computer" like filename from a file's URL.
	 * 
	 * @param text
	 *            the file's URL
	 * @return a computer friendly filename
	 */
	public static String getFileNameFromUrl(String text) {
		String t0 = text.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
		return t0.substring(0, Math.min(t0.length(), 200));
	}


	private void setRootDir(String rootDir) {
		_diskCacheDirectory = rootDir;

		File file = new File(_diskCacheDirectory);
		boolean exists = file.exists();
		if (!exists) {
			// The .nomedia file is added only when this call creates the directory; an existing
			// directory is left as it is.
			exists = file.mkdirs();
			if (exists) {
				File nomediaFile = new File(_diskCacheDirectory, ".nomedia");
				try {
					nomediaFile.createNewFile();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Failed creating .nomedia file");
				}
			}
		}

		_isDiskCacheEnabled = exists;
	}

	public synchronized void clear() {
		if (_isDiskCacheEnabled) {
			File cacheDir = new File(_diskCacheDirectory);
			File[] files = cacheDir.listFiles();
			// listFiles returns null when the path is not a readable directory; nothing is deleted
			// and nothing is logged.
			if (files == null) {
				return;
			}
			for (File f : files) {
				// Only direct children are removed; File.delete fails on a non-empty subdirectory.
				f.delete();
			}
		}
		if (Debug.LOGENABLED) {
			Log.d(LOG_TAG, "Cache cleared");
		}
	}

	public synchronized void put(String key, Bitmap bitmap) {
		if (_isDiskCacheEnabled) {
			try {
				String filename = getFileNameForKey(key);

				File file = new File(_diskCacheDirectory + "/" + filename);

				FileOutputStream out = new FileOutputStream(file);

				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
			} catch (IOException e) {
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
			}
		}
	}

	public synchronized void remove(String key) {
		if (_isDiskCacheEnabled) {
			File file = getFileForKey(key);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Enables/Disables the disk cache
	 * 
	 * @param rootDir
	 *            the folder that will be used as a disk cache
	 *            storage; null or empty disables the disk cache
	 */
	public void setDiskCacheEnabled(String rootDir) {
		if (rootDir == null || rootDir.length() <= 0) {
			_isDiskCacheEnabled = false;
			return;
		}
		setRootDir(rootDir);
		this._isDiskCacheEnabled = true;
	}

	private File getFileForKey(String key) {
		String filename = getFileNameForKey(key);
		return new File(_diskCacheDirectory + "/" + filename);
	}

	/**
	 * Figures out if the bitmap is in the disk cache
	 * 
	 * @param key
	 *            the key of the bitmap
	 * @return true if in the disk cache, false if not.
	 */
	public synchronized boolean containsKey(String key) {
		if (!_isDiskCacheEnabled) {
			return false;
		}
		boolean contained = false;
		// Check the disk cache
		File file = getFileForKey(key);
		contained = file.exists();
		return contained;
	}

	public synchronized Bitmap getBitmap(String key) {

		Bitmap bitmap = null;
		// There is no enabled check here; decodeFile returns null for a missing or undecodable
		// file.
		String path = _diskCacheDirectory + "/" + getFileNameForKey(key);
		bitmap = BitmapFactory.decodeFile(path, _defaultOptions);

		return bitmap;
	}

	/**
	 * @return the diskCacheDirectory
	 */
	public String getDiskCacheDirectory() {
		return _diskCacheDirectory;
	}
	
	/**
	 * Every file lookup in this class goes through this mapping.
	 */
	public String getFileNameForKey( String key ) {
	    return getFileNameFromUrl(key);
	}

    public boolean isDiskCacheEnabled() {
        return _isDiskCacheEnabled;
    }

}
