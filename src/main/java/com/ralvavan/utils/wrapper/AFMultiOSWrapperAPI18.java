package com.ralvavan.utils.wrapper;

import android.content.pm.ActivityInfo;

/**
 * What AFMultiOSWrapper uses from API level 18: sensor orientations that respect the user's
 * rotation lock.
 */
final class AFMultiOSWrapperAPI18 {

	private AFMultiOSWrapperAPI18() {
	}

	static int getScreenOrientationLandscapeSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
	}

	static int getScreenOrientationPortraitSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
	}
}
