package com.ralvavan.utils.wrapper;

import android.graphics.BitmapFactory;

/**
 * What AFMultiOSWrapper uses from API level 10: decode quality over speed.
 */
final class AFMultiOSWrapperAPI10 {

	private AFMultiOSWrapperAPI10() {
	}

	@SuppressWarnings("deprecation")
	static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options options, boolean qualityOverSpeed) {
		options.inPreferQualityOverSpeed = qualityOverSpeed;
	}
}
