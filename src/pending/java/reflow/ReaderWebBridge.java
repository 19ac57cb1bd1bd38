/*
 * Keeps one process-wide bridge between native reader code and a web reader app that runs in a
 * single WebView served by a local ReflowServer. initialize builds the instance once, and
 * loadReader starts the server on a background thread and then loads the page on the UI thread.
 * destroy tears everything down and clears the instance. Requests from the page arrive through
 * handle and are routed by the third path segment to the goToPdf, isArticle or bookmarks handler.
 * Each handler answers at once and posts its listener calls to the UI thread, and goTo drives the
 * page from native code, marking a pending jump.
 */
package reflow;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.SafeHandler;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

import app.http.RequestHandler;
import bridge.ServerReadyCallback;
import app.http.SyncListener;
import app.theme.model.ThemeList;
import view.utils.ViewUtils;

/**
 * Manages the bridge beetwen native and web ReaderXY implementations.<br>
 * It includes :<br>
 * - The {@code webView} running the ReflowNextGen app.<br>
 * - The <a href="https://github.com/NanoHttpd/nanohttpd" target="_blank">NanoHttpd</a> {@code server}.<br>
 * - Two way bindings to manage <i>native/web</i> communications.
 */

public class ReaderWebBridge implements RequestHandler {

    public static String JSON_MIME_TYPE = "application/json";
    /**
     * The single shared bridge. initialize sets it and destroy clears it, so getInstance returns
     * null outside that window.
     */
    private static ReaderWebBridge instance;
    private String bookId;
    private String language;
    private AnnotationService readerService;
    private com.ralvavan.dp.reader.model.annotations.AnnotationManager annotationManager;
    private WebView webView;
    private NotificationBridge notificationBridge;
    private ReflowServer server;

    /**
     * Becomes true once loadReader's server has started and false again in destroy. While it is
     * true, addReflow refuses new article ids.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * goTo sets this, and the next isArticle request hands it to listeners and then clears it.
     * Only the first article report after a jump is therefore flagged as pending.
     */
    private boolean goToPending = false;



    /**
     * Article ids registered with ReflowServer through addReflow, kept so destroy can unregister
     * each of them.
     */
    private CopyOnWriteArrayList<String> reflowIds;
    /**
     * Copy-on-write, so posted runnables can iterate while listeners are added or removed.
     */
    private CopyOnWriteArrayList<SyncListener> listeners;

    private ReaderWebBridge(AVEReaderContext ctx, String bookId, String language) {
        this.reflowIds = new CopyOnWriteArrayList<>();
        this.listeners = new CopyOnWriteArrayList<>();
        setup(ctx, bookId, language);
    }

    /**
     * Never creates the bridge. Before initialize, or after destroy, it only prints a stack trace
     * and returns null.
     */
    public synchronized static ReaderWebBridge getInstance() {
        if (instance == null) {
            new RuntimeException(ReaderWebBridge.class + " cannot be got, you need to initialize it before : getInstance(Context context).").printStackTrace();
        }

        return instance;
    }

    /**
     * Builds the bridge on the first call. Later calls return the existing instance and ignore
     * their arguments until destroy clears it.
     */
    public synchronized static ReaderWebBridge initialize(AVEReaderContext ctx, String bookId, String language) {
        if (instance == null) {
            instance = new ReaderWebBridge(ctx, bookId, language);
        }
        return instance;
    }

    /**
     * ctx must be both an AVEReaderContext and a ReaderActivity, since the annotation manager
     * comes from the activity's document. The WebView is created here but loads nothing until
     * loadReader.
     */
    private void setup(AVEReaderContext ctx, String bookId, String language) {
        this.bookId = bookId;
        this.language = language;
        this.readerService = (AnnotationService) ctx.getService(7);
        this.annotationManager = ((ReaderActivity) ctx).getDocument().getAnnotationManager();

        WebView.setWebContentsDebuggingEnabled(true);

        WebView.enableSlowWholeDocumentDraw();

        webView = new WebView(ctx);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient());

        // Android/JS bridge
        notificationBridge = new NotificationBridge();
        NotificationBridge.ArticleReadyListener articleReadyListener = new NotificationBridge.ArticleReadyListener() {
            @Override
            public void onArticleReady() {
            }
        };
        notificationBridge.addListener(articleReadyListener);
        // The page reaches notificationBridge as the global JavaScript object Android, for example
        // Android.handleNotification('["setCurrentArticleOk"]').
        webView.addJavascriptInterface(notificationBridge, "Android");
    }

    /**
     * GET answers synchronously with a JSON ThemeList holding the article ids of annotations whose
     * type and location type both equal 4, then notifies listeners with onCancelled. POST and
     * DELETE answer at once with an empty OK response and do their work later on the UI thread.
     * POST saves a bookmark for the id and calls onItemSkipped, and DELETE removes the stored
     * bookmark and calls onItemFailed. Listeners are notified even when the id is empty, and other
     * methods get the empty response with no notification.
     */
    private NanoHTTPD.Response handleBookmarks(final NanoHTTPD.Method method, final String id, final String dataType, final String data) {
        Runnable runnable = null;
        NanoHTTPD.Response res = null;
        if (this.listeners != null) {
            if (method.equals(NanoHTTPD.Method.GET)) {
                Collection<AnnotationService.Annotation> bookmarks = this.readerService.getAnnotations(bookId);
                ThemeList themeList = new ThemeList();
                themeList.setTags(new ArrayList<ThemeList.ThemeTag>());
                for (AnnotationService.Annotation bookmark : bookmarks) {
                    if (bookmark != null
                            && bookmark.getType() == 4
                            && bookmark.getLocation() != null
                            && bookmark.getLocation().getLocationType() == 4) {
                        themeList.getTags().add(new ThemeList.ThemeTag(((Location.Article) bookmark.getLocation()).getArticleId()));
                    }
                }

                res = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, JSON_MIME_TYPE, ThemeList.toJson(themeList));
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (SyncListener listener : listeners) {
                            listener.onCancelled();
                        }
                    }
                };
            } else if (method.equals(NanoHTTPD.Method.POST)) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(id)) {
                            ArticleLocation location = new ArticleLocation(bookId, id);
                            String label = null;
                            if (data != null) {
                                // A body of {"title":"Sports"} gives the label Sports. A body
                                // without a "title" key leaves the label null.
                                Map map = JsonUtils.dictionaryWithJsonString(data);
                                if (map != null && map.containsKey("title")) {
                                    label = map.get("title").toString();
                                }
                            }
                            IAnnotation storedBookmark = annotationManager.createBookmark(location, label, null);
                            annotationManager.saveAnnotation(storedBookmark);
                        }
                        for (SyncListener listener : listeners) {
                            listener.onItemSkipped(id);
                        }
                    }
                };
            } else if (method.equals(NanoHTTPD.Method.DELETE)) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(id)) {
                            ArticleLocation location = new ArticleLocation(bookId, id);
                            IAnnotation storedBookmark = annotationManager.getBookmark(location);
                            annotationManager.deleteAnnotation(storedBookmark);
                        }
                        for (SyncListener listener : listeners) {
                            listener.onItemFailed(id);
                        }
                    }
                };
            }
        }

        if (runnable != null) {
            // Posting to the UI handler means the HTTP response goes back before the annotation
            // work and the listener calls run.
            SafeHandler.getInstance().createUIHandler().post(runnable);
        }

        return res == null ? NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", null, 0) : res;
    }

    /**
     * Expects a JSON body with an "id" key. On the UI thread, listeners get onItemFinished(id,
     * goToPending), and the pending flag is cleared afterwards. A null or empty body posts
     * nothing.
     */
    private NanoHTTPD.Response handleIsArticle(NanoHTTPD.Method method, String id, String dataType, final String data) {
        if (this.listeners != null) {
            if (data != null && !data.isEmpty()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Map map = JsonUtils.dictionaryWithJsonString(data);
                        if (map != null && map.containsKey("id")) {
                            String articleId = map.get("id").toString();
                            for (SyncListener listener : listeners) {
                                listener.onItemFinished(articleId, goToPending);
                            }
                            goToPending = false;
                        }
                    }
                };

                SafeHandler.getInstance().createUIHandler().post(runnable);
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", null, 0);
    }

    /**
     * Reads the JSON body on the UI thread and reports one id through onItemStarted, preferring
     * "articleId" over "id". {"articleId":"a1","id":"p2"} gives a1, {"id":"p2"} gives p2, and a
     * body with neither key notifies no one. An empty body posts nothing.
     */
    private NanoHTTPD.Response handleGoToPdf(NanoHTTPD.Method method, String id, String dataType, final String data) {
        if (this.listeners != null) {
            if (data != null && !data.isEmpty()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Map map = JsonUtils.dictionaryWithJsonString(data);
                        if (map != null && map.containsKey("articleId")) {
                            String articleId = map.get("articleId").toString();
                            for (SyncListener listener : listeners) {
                                listener.onItemStarted(articleId);
                            }
                        } else if (map != null && map.containsKey("id")) {
                            String pdfId = map.get("id").toString();
                            for (SyncListener listener : listeners) {
                                listener.onItemStarted(pdfId);
                            }
                        }
                    }
                };

                SafeHandler.getInstance().createUIHandler().post(runnable);
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", null, 0);
    }

    /**
     * Routes on the third part of the split path. "/api/bookmarks/42" splits into "", "api",
     * "bookmarks" and "42", so the bookmarks handler gets id 42. The limit of 4 keeps any further
     * slashes in the last part, so "/api/goToPdf/a/b" gives id "a/b", and a path with no fourth
     * part gives the empty id. Unknown names get an empty OK response.
     */
    private NanoHTTPD.Response dispatchRequest(NanoHTTPD.Method method, String uri, String dataType, String data) {
        if (this.listeners != null) {
            String[] paths = uri.split("/", 0x04);
            if ("goToPdf".equals(paths[2])) {
                String id = paths.length > 0x03 ? paths[3] : "";
                return handleGoToPdf(method, id, dataType, data);
            }
            if ("isArticle".equals(paths[2])) {
                String articleId = paths.length > 0x03 ? paths[3] : "";
                return handleIsArticle(method, articleId, dataType, data);
            }
            if ("bookmarks".equals(paths[2])) {
                String bookmarkId = paths.length > 0x03 ? paths[3] : "";
                return handleBookmarks(method, bookmarkId, dataType, data);
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", null, 0);
    }

    /**
     * Takes the WebView out of whatever layout holds it, so it can be destroyed or added to a new
     * parent.
     */
    private synchronized void detachWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
        }
    }

    /**
     * Entry point for the requests the local server passes on after loadReader registers this
     * handler. Each request is logged with its body and then routed.
     */
    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.Method method, String uri, String dataType, String data) {
        Log.d("ReflowNextGenLayout", "Native Request (" + method.name() + ") got from server web with uri : " + uri + ", dataType : " + dataType + ", data : " + data);
        return dispatchRequest(method, uri, dataType, data);
    }



    public synchronized void addListener(SyncListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    /**
     * Works only before the server is ready; afterwards it prints a stack trace and registers
     * nothing. The id goes to ReflowServer even when it is already in reflowIds.
     */
    public synchronized void addReflow(String articleId) {
        if(ready.get()) {
            (new RuntimeException(ReaderWebBridge.class + " cannot add reflow to manage, do it before call of initReflowNextgenService.")).printStackTrace();
        } else {
            if (articleId != null && !reflowIds.contains(articleId)) {
                reflowIds.add(articleId);
            }
            ReflowServer.registerReflow(articleId);
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again; a'b becomes a\'b. A null id becomes the text null. The pending flag makes
     * ReflowLayout turn the next isArticle report into a location change.
     */
    public synchronized void goTo(String artId) {
        // Escape the id so it cannot break out of the JavaScript string literal
        String escapedId = String.valueOf(artId).replace("\\", "\\\\").replace("'", "\\'");
        ViewUtils.runJavascript(webView, "aqfAppBridge.goTo('" + escapedId + "')");
        goToPending = true;
    }

    /**
     * The server starts on a new thread so the caller is not blocked. When the server reports
     * ready, the bridge stores it, sets ready and posts the page load to the UI thread, where
     * WebView calls must run. A missing language falls back to en and a null path to the empty
     * string, so language fr with path a1 opens the fragment #/fr/a1.
     */
    public synchronized void loadReader(final String path) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                ReflowServer.registerApi("api");
                ReflowServer.addRequestHandler(ReaderWebBridge.this);

                ReflowServer.startServer(null, new ServerReadyCallback() {
                    @Override
                    public void onResult(ReflowServer server) {
                        ReaderWebBridge.this.server = server;
                        ReaderWebBridge.this.ready.set(true);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("http://localhost:8888/index.html#/" + (TextUtils.isEmpty(language) ? "en" : language) + "/" + (path == null ? "" : path));
                            }
                        };

                        SafeHandler.getInstance().createUIHandler().post(runnable);
                    }
                });
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * Unregisters the handler, the API and every reflow id first, then clears ready. The stored
     * server is touched only if loadReader got as far as starting it, and only after that is the
     * WebView detached and destroyed. Clearing instance lets a later initialize build a fresh
     * bridge.
     */
    public synchronized void destroy() {
        ReflowServer.removeRequestHandler(this);
        ReflowServer.unregisterApi("api");
        // Passing the field itself works because a CopyOnWriteArrayList iterator walks a snapshot
        // while removeReflow deletes from the list.
        removeReflows(reflowIds);

        if (ready != null) {
            ready.set(false);
        }

        if (server != null) {
            server.A();
        }

        detachWebView();

        if(webView != null) {
            webView.destroy();
            webView = null;
        }

        instance = null;
    }


    public synchronized void removeListener(SyncListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * ReflowServer is told to unregister the id even when it was never added here, and a null id
     * is passed through.
     */
    public synchronized void removeReflow(String articleId) {
        if(articleId != null && reflowIds.contains(articleId)) {
            reflowIds.remove(articleId);
        }
        ReflowServer.unregisterReflow(articleId);
    }

    public synchronized void removeReflows(List<String> reflowIds) {
        for(String id : reflowIds) {
            removeReflow(id);
        }
    }

    public synchronized WebView getWebView() {
        return webView;
    }
}
