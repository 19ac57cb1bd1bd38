package com.ralvavan.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * WakeLock instance which avoids the Android device to go to standby.
 */
public class WakeLockManager
{

	// PowerManager.WakeLock instance
	private PowerManager.WakeLock _wakeLock;
	/**
	 * Created lazily without synchronization; the first caller's Context is kept for the process
	 * lifetime.
	 */
	private static WakeLockManager _instance;

	/**
	 * Counts acquire calls not yet balanced by release; the lock is freed only when it returns to
	 * zero.
	 */
	private int _wakeLockStackSize = 0;

	/**
	 * Private Constructor
	 * 
	 * @param context
	 */
	private WakeLockManager(Context context)
	{
		PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		_wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
		// Nesting is tracked by _wakeLockStackSize, so a single release must free the lock
		_wakeLock.setReferenceCounted(false);
	}

	/**
	 * Gets the WakeLockManager instance.
	 * 
	 * @param context A Context.
	 * @return The instance.
	 */
	public static WakeLockManager getInstance(Context context)
	{
		if (null == _instance)
		{
			_instance = new WakeLockManager(context);
		}

		return _instance;
	}

	/**
	 * Acquires the WakeLock.
	 */
	public void acquireWakeLock()
	{

		_wakeLock.acquire();
		_wakeLockStackSize++;
	}

	/**
	 * Releases the WakeLock.
	 */
	public void releaseWakeLock()
	{
		// Unbalanced releases drive the count negative, after which acquiring no longer brings it
		// back to a release at zero.
		_wakeLockStackSize--;
		if (_wakeLockStackSize == 0)
		{
			_wakeLock.release();
		}
	}
}
