/*
 * Maps broadcast action strings to ActionType values and stores one pending action string in
 * shared preferences so it can be read and cleared later. Two action names are built from the
 * app's package name, and the SD card unmount relay action is also recognised.
 */
package jp.co.valvilio.magazine.util;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.receiver.SDCardMountReceiver;

public class ActionHandler {
    /**
     * Evaluated when the class is first loaded, so the application context must already be
     * available; with package "com.example" this gives "com.example.ActionLaunchNews".
     */
    public static final String ACTION_LAUNCH_NEWS = MagazineApplication.getAppContext().getPackageName() + ".ActionLaunchNews";
    public static final String ACTION_LAUNCH_APP = MagazineApplication.getAppContext().getPackageName() + ".ActionLaunchApp";
    public static final String ACTION_NOTIFICATION_OPEN = MagazineApplication.getAppContext().getPackageName() + ".ActionNotificationOpen";

    /**
     * Returns the matching type, or null for any other action, including the SD card mount relay;
     * action must be non-null because equals is called on it.
     */
    public static ActionType fromAction(String action) {
        if (action.equals(ACTION_LAUNCH_NEWS)) {
            return ActionType.LAUNCH_NEWS;
        } else if (action.equals(ACTION_LAUNCH_APP)) {
            return ActionType.LAUNCH_APP;
        } else if (action.equals(SDCardMountReceiver.BROADCAST_ACTION_UNMOUNT)) {
            return ActionType.STORAGE_SETTING_CHANGED;
        } else {
            return null;
        }
    }

    /**
     * Pending action lives in persistent preferences, so it survives process restarts until
     * cleared.
     */
    public static void clearPendingAction() {
        SharedPrefUtil.STRING_KEY.PENDING_ACTION.clear();
    }

    public static String getPendingAction() {
        return SharedPrefUtil.STRING_KEY.PENDING_ACTION.get();
    }

    public static void setPendingAction(String action) {
        SharedPrefUtil.STRING_KEY.PENDING_ACTION.set(action);
    }

    public enum ActionType {
        LAUNCH_NEWS,
        LAUNCH_APP,
        STORAGE_SETTING_CHANGED
    }
}
