/*
 * Receives JSON-array messages from the WebView's JavaScript. When the first element is
 * "setCurrentArticleOk", it calls every registered ArticleReadyListener.
 */
package reflow;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JsonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationBridge {

    public interface ArticleReadyListener {
        void onArticleReady();
    }


    protected CopyOnWriteArrayList<ArticleReadyListener> listeners;


    public NotificationBridge() {
        listeners = new CopyOnWriteArrayList<>();
    }


    /**
     * WebView calls this on its own background thread, not the UI thread, so listeners run off the
     * UI thread. An empty array or any other first element does nothing.
     */
    @JavascriptInterface
    public synchronized void handleNotification(String object) {
        List<String> notification = JsonUtils.createListFromJsonArray(object);

        if (!notification.isEmpty()) {
            // - Handle article ready
            if ("setCurrentArticleOk".equals(notification.get(0))) {
                for (ArticleReadyListener l : listeners) {
                    l.onArticleReady();
                }
            }
        }
    }

    public void addListener(ArticleReadyListener listener) {
        listeners.add(listener);
    }
}
