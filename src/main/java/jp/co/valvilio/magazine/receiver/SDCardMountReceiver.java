/*
 * Turns the system media mount and unmount broadcasts into in-process broadcasts sent through
 * LocalBroadcastManager on the application context. Screens subclass SdCardListener, pass it to
 * registerListener to receive both actions, and pass the same object to unregisterListener when
 * done. The unmount relay carries the unmounted path as a string extra, so listeners never see the
 * system intent itself.
 */
package jp.co.valvilio.magazine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.util.AppLogger;

public class SDCardMountReceiver extends BroadcastReceiver {

    /**
     * Action strings of the local relay broadcasts; ActionHandler also maps the unmount action to
     * a storage-setting change.
     */
    public static final String BROADCAST_ACTION_MOUNT = "ACTION_SD_CARD_MOUNT";
    public static final String BROADCAST_ACTION_UNMOUNT = "ACTION_SD_CARD_UNMOUNT";
    public static final String BROADCAST_ACTION_UNMOUNT_ARG_PATH = "path";

    /**
     * Dispatches relayed broadcasts to the two callbacks by action; any other action is ignored.
     */
    public abstract static class SdCardListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BROADCAST_ACTION_MOUNT:
                    onSdCardMounted();
                    break;
                case BROADCAST_ACTION_UNMOUNT:
                    onSdCardUnmounted(intent.getStringExtra(BROADCAST_ACTION_UNMOUNT_ARG_PATH));
                    break;
            }
        }

        public abstract void onSdCardMounted();
        public abstract void onSdCardUnmounted(String path);
    }

    /**
     * One filter covers both relay actions, so a single registration delivers mount and unmount
     * events to the listener.
     */
    public static void registerListener(SdCardListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_MOUNT);
        filter.addAction(BROADCAST_ACTION_UNMOUNT);
        getBroadcastManager().registerReceiver(listener, filter);
    }

    /**
     * The listener must be the same instance that was registered, because LocalBroadcastManager
     * matches receivers by object.
     */
    public static void unregisterListener(SdCardListener listener) {
        getBroadcastManager().unregisterReceiver(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.instance.logInfo("intent received by SDCardMountReceiver");
        switch (intent.getAction()) {
            case Intent.ACTION_MEDIA_MOUNTED:
                getBroadcastManager().sendBroadcast(new Intent(BROADCAST_ACTION_MOUNT));
                break;
            case Intent.ACTION_MEDIA_UNMOUNTED:
                // The unmounted volume's location comes from the intent's data URI, and only its
                // path part is forwarded, for example a URI with path /storage/sdcard1 sends
                // "/storage/sdcard1".
                String path = intent.getData().getPath();
                getBroadcastManager().sendBroadcast(
                        new Intent(BROADCAST_ACTION_UNMOUNT)
                                .putExtra(BROADCAST_ACTION_UNMOUNT_ARG_PATH, path));
                break;
        }
    }

    /**
     * Always resolves the manager from the application context, so the static register and
     * unregister calls need no Context argument.
     */
    private static LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(MagazineApplication.getAppContext());
    }
}
