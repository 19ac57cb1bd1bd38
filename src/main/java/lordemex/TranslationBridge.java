/*
 * Receives notifications from page JavaScript as JSON array strings and dispatches them by their
 * first element to every registered BridgeListener. Commands other than onload, ready and
 * spreadDisplayed are ignored, and so are empty arrays.
 */
package lordemex;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JsonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TranslationBridge {

    public interface BridgeListener {
        // "onload" notification received
        void onLoad();
        // "ready" notification received
        void onReady();
        // "spreadDisplayed" notification received with the spread index.
        void onSpreadDisplayed(int spreadIndex);
    }

    /**
     * Copy-on-write list, so listeners can be added while a notification is being dispatched.
     */
    protected CopyOnWriteArrayList<BridgeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so notifications are handled one at a time.
     */
    @JavascriptInterface
    public synchronized void handleNotification(String notification) {
        List<String> params = JsonUtils.createListFromJsonArray(notification);
        if (!params.isEmpty()) {
            String command = params.get(0);
            if ("onload".equals(command)) {
                for (BridgeListener listener : listeners) {
                    listener.onLoad();
                }
            } else if ("ready".equals(command)) {
                for (BridgeListener listener : listeners) {
                    listener.onReady();
                }
            } else if ("spreadDisplayed".equals(command)) {
                // The second element holds the index, e.g. ["spreadDisplayed","3"] calls
                // onSpreadDisplayed(3) on each listener.
                int spreadIndex = Integer.parseInt(params.get(1));
                for (BridgeListener listener : listeners) {
                    listener.onSpreadDisplayed(spreadIndex);
                }
            }
        }
    }

    public void addListener(BridgeListener listener) {
        listeners.add(listener);
    }
}
