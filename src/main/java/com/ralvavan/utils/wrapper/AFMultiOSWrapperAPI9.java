package com.ralvavan.utils.wrapper;

import android.content.pm.ActivityInfo;

/**
 * What AFMultiOSWrapper uses from API level 9: orientations that follow the sensor.
 */
final class AFMultiOSWrapperAPI9 {

	private AFMultiOSWrapperAPI9() {
	}

	static int getScreenOrientationLandscapeSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	}

	static int getScreenOrientationPortraitSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}
}
