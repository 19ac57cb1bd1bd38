/*
 * Callback that receives an extended item listener when an update occurs.
 */
package app.update.listeners;

import kiosk.service.listener.ExtendedItemListener;

public interface UpdateListener {
    void onUpdate(ExtendedItemListener listener);
}
