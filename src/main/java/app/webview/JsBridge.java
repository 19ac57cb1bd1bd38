/*
 * Exposes onMutation to page JavaScript and forwards each call to every registered listener,
 * iterating over a snapshot so listeners added mid-call are first called on the next one.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CopyOnWriteArrayList;

public class JsBridge {
    protected CopyOnWriteArrayList<MutationListener> listeners = new CopyOnWriteArrayList<>();

    public interface MutationListener {
        void onMutated();
    }

    @JavascriptInterface
    public void onMutation() {
        for (MutationListener listener : listeners) {
            listener.onMutated();
        }
    }

    public void addListener(MutationListener listener) {
        this.listeners.add(listener);
    }
}
