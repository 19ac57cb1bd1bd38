/*
 * Holds WebViews in a process-wide CacheService keyed by resource string, so a view can be taken
 * back with find instead of being rebuilt. removeForContext drops every view whose Context is a
 * given object.
 */
package app.cache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralvavan.utils.cache.CacheService;

import java.util.Iterator;
import java.util.Map;

public final class WebViewCache {

    private final CacheService<String, WebView> webViews = new CacheService<String, WebView>(10, 3600000000l);

    public void store(String ressource, WebView webView) {
        // Null and empty keys are ignored here, and find returns null for them, so a view offered
        // under such a key is never cached.
        if (!TextUtils.isEmpty(ressource)) {
            webViews.put(ressource, webView);
        }
    }

    public void removeForContext(Context context) {
        Map<String, WebView> cacheWebViews = webViews.getAll();
        Iterator<Map.Entry<String, WebView>> iterator = cacheWebViews.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, WebView> entry = iterator.next();
            // The Context match is by identity, not equals.
            if (entry.getValue().getContext() != null && entry.getValue().getContext() == context) {
                webViews.removeKey(entry.getKey());
            }
        }
    }

    private static class WebViewCacheHolder {
        private static final WebViewCache instance = new WebViewCache();
    }

    private WebViewCache() {
    }

    public static WebViewCache getInstance() {
        return WebViewCacheHolder.instance;
    }

    public WebView find(String ressource) {
        return !TextUtils.isEmpty(ressource) ? webViews.pool(ressource) : null;
    }
}
