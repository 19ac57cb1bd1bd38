/*
 * Picks, for each device query or setting, the helper class written for the running API level, and
 * falls back to a fixed value when no helper applies. Every method reads the level again through
 * apiLevel, so there is no shared state and no required call order.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

public class AFMultiOSWrapper {

	private static int apiLevel() {
		return android.os.Build.VERSION.SDK_INT;
	}

    /**
     * It is the memory class for the larger heap for this application process.
     * It depends on the current device API
     *
     * @param activityManager
     * @return larger heap memory class for the larger heap for this application process
     */
    public static int getLargerMemoryClass(ActivityManager activityManager) {
        // Level 4 uses API4, levels 5 to 10 use API5, and 11 and up use API11. Only levels below 4
        // reach the fixed 16.
        if (apiLevel() == 4) {
            return AFMultiOSWrapperAPI4.getLargerMemoryClass(activityManager);
        }

        if (apiLevel() >= 5 && apiLevel() < 11) {
            return AFMultiOSWrapperAPI5.getLargerMemoryClass(activityManager);
        }

        if (apiLevel() >= 11) {
            return AFMultiOSWrapperAPI11.getLargerMemoryClass(activityManager);
        }

        return 16;

    }
	
	public static int getDensityDPI(DisplayMetrics displayMetrics) {
		if (apiLevel() >= 4) {
			return AFMultiOSWrapperAPI4.getDensityDPI(displayMetrics);
		}
		
		// Reached only below level 4, where a fixed 160 is returned.
		return 160;
	}
	
	public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options options, boolean qualityOverSPeed) {
		// Below level 10 the options are left unchanged.
		if (apiLevel() >= 10) {
			AFMultiOSWrapperAPI10.setBitmapOptionQualityOverSpeed(options, qualityOverSPeed);
		}
	}
	
	public static int getScreenOrientationLandscapeSensor() {
		// Levels are checked from highest to lowest, so level 18 and up never reaches the API9
		// helper; levels below 9 use API4.
		if (apiLevel() >= 18) {
			return AFMultiOSWrapperAPI18.getScreenOrientationLandscapeSensor();
		}
		if (apiLevel() >= 9) {
			return AFMultiOSWrapperAPI9.getScreenOrientationLandscapeSensor();
		}

		return AFMultiOSWrapperAPI4.getScreenOrientationLandscapeSensor();
	}
	
	public static int getScreenOrientationPortraitSensor() {
		if (apiLevel() >= 18) {
			return AFMultiOSWrapperAPI18.getScreenOrientationPortraitSensor();
		}
		if (apiLevel() >= 9) {
			return AFMultiOSWrapperAPI9.getScreenOrientationPortraitSensor();
		}

		return AFMultiOSWrapperAPI4.getScreenOrientationPortraitSensor();
	}
	
	public static boolean deviceHasPersistantMenuKey(Context context) {
		// Level 14 and up asks the helper, levels below 11 report true, and levels 11 to 13 report
		// false.
		if (apiLevel() >= 14) {
			return AFMultiOSWrapperAPI14.deviceHasPersistantMenuKey(context);
		}
		if (apiLevel() < 11) {
			return true;
		}
		return false;
	}

    @SuppressLint("NewApi")
	public static void setSystemUiStatusBarVisible(View v, boolean visible) {
		// A null view, or a level below Honeycomb, leaves the flags untouched. Both branches set
		// SYSTEM_UI_FLAG_VISIBLE when visible and SYSTEM_UI_FLAG_LOW_PROFILE otherwise.
		if (v != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (visible) {
					// WHEN VISIBLE
					v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				} else {
					// WHEN NOT VISIBLE
					v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				if (visible) {
					// WHEN VISIBLE
					v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				} else {
					// WHEN NOT VISIBLE
					v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}

			}
		}
	}
}
