package com.ralvavan.utils.wrapper;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * What AFMultiOSWrapper uses from API level 14: whether the device has a menu key.
 */
final class AFMultiOSWrapperAPI14 {

	private AFMultiOSWrapperAPI14() {
	}

	static boolean deviceHasPersistantMenuKey(Context context) {
		return ViewConfiguration.get(context).hasPermanentMenuKey();
	}
}
