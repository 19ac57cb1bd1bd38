/*
 * Gives AFMultiOSWrapper the API level 4 answers: fixed landscape and portrait in place of
 * sensor-driven orientations, and the ordinary memory class where a larger one is asked for.
 */
package com.ralvavan.utils.wrapper;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

/**
 * What AFMultiOSWrapper uses from API level 4: fixed orientations, the normal memory class.
 */
final class AFMultiOSWrapperAPI4 {

	private AFMultiOSWrapperAPI4() {
	}

	/**
	 * A large-heap class can't be read at this level, so the normal memory class stands in for it.
	 */
	static int getLargerMemoryClass(ActivityManager activityManager) {
		return activityManager.getMemoryClass();
	}

	static int getDensityDPI(DisplayMetrics displayMetrics) {
		return displayMetrics.densityDpi;
	}

	static int getScreenOrientationLandscapeSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	static int getScreenOrientationPortraitSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
