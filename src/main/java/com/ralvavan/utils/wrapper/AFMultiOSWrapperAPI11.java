package com.ralvavan.utils.wrapper;

import android.app.ActivityManager;

/**
 * What AFMultiOSWrapper uses from API level 11: the memory class of a large heap.
 */
final class AFMultiOSWrapperAPI11 {

	private AFMultiOSWrapperAPI11() {
	}

	static int getLargerMemoryClass(ActivityManager activityManager) {
		return activityManager.getLargeMemoryClass();
	}
}
