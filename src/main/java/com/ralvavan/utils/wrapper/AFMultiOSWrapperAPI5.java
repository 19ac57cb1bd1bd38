package com.ralvavan.utils.wrapper;

import android.app.ActivityManager;

/**
 * What AFMultiOSWrapper uses from API level 5: the memory class.
 */
final class AFMultiOSWrapperAPI5 {

	private AFMultiOSWrapperAPI5() {
	}

	static int getLargerMemoryClass(ActivityManager activityManager) {
		return activityManager.getMemoryClass();
	}
}
