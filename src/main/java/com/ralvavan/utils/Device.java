/*
 * Classifies the device as a phone or a tablet from its smallest screen width, and reports the
 * display size and density. The public getDisplaySize allocates a Point and passes it to the
 * package-level overload, which fills it from the default display.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class Device {

    public static final int SCREEN_600_DP = 600;

    /**
     * getDeviceType only returns PHONE or TABLET; nothing in this class produces NONE.
     */
    public static enum DeviceType {
        NONE(-1),
        PHONE(0),
        TABLET(1);

        private final int _type;

        private DeviceType(int type) {
            _type = type;
        }

        @Override
        public String toString() {
            String type;
            switch (_type) {
                case 0:
                    type = "Phone";
                    break;
                case 1:
                    type = "Tablet";
                    break;
                default:
                    type = "None";
                    break;
            }

            return type;
        }
    }

    public static DeviceType getDeviceType(Context context) {
        // A smallest width of 600 dp or more gives TABLET, so 600 is a tablet and 599 a phone.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= SCREEN_600_DP ? DeviceType.TABLET
                : DeviceType.PHONE;
    }

    public static Point getDisplaySize(Context context) {
        Point displaySize = new Point();
        getDisplaySize(context, displaySize);
        return displaySize;
    }

    @SuppressWarnings("deprecation")
    static void getDisplaySize(Context context, Point size) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        // Without a window manager the Point is left unchanged, so the public overload returns (0,
        // 0).
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(size);
        }
    }

    private Device() {
    }
    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
