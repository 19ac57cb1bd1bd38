package lordemex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import view.utils.ViewUtils;

/**
 * Singleton class that enables rendering of html translation inside panel.
 * Call load(...) first; queued render tasks are then displayed one at a time.
 * Manages the queue synchronously and recycles the bitmap as needed.
 */
public class LordeMexRender {

    // Log tag
    private final static String TAG = "LordeMexRender";

    private static LordeMexRender instance;

    private Bitmap bitmap;
    private Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;
    private Handler handler;
    private LinkedBlockingDeque<RenderTask> taskQueue;
    private RenderTask currentTask;
    private Canvas canvas;
    private Bitmap.Config config;
    private AtomicBoolean rendering;
    private CopyOnWriteArrayList<RenderListener> listeners;
    private AtomicBoolean loading;
    private AtomicBoolean ready;
    private int currentIndex = -1;
    private String raldenorUrl;
    private String translationUrl;
    private String fontFolderUrl;
    private float fontScale;

    private WebView webView;
    private TranslationBridge javascriptBridge;

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LordeMexRender(final Context context) {
        loading = new AtomicBoolean(false);
        rendering = new AtomicBoolean(false);
        ready = new AtomicBoolean(false);
        handler = SafeHandler.getInstance().createHandler();
        listeners = new CopyOnWriteArrayList<RenderListener>();
        taskQueue = new LinkedBlockingDeque<RenderTask>();
        config = defaultConfig;
        canvas = new Canvas();
        canvas.scale(1 / 2f, 1 / 2f);

        javascriptBridge = new TranslationBridge();
        javascriptBridge.addListener(new TranslationBridge.BridgeListener() {

            @Override
            public void onLoad() {
                initJavascript();
            }

            @Override
            public void onReady() {
                LordeMexRender.this.onReady();
            }

            @Override
            public void onSpreadDisplayed(int spreadIndex) {
                if (spreadIndex >= 0) {
                    LordeMexRender.this.onSpreadDisplayed(spreadIndex);
                }
            }
        });

        // WebView creation is posted to the handler
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    android.webkit.WebView.enableSlowWholeDocumentDraw();
                    webView = new WebView(context) {{
                        setWebChromeClient(new WebChromeClient());
                        getSettings().setLoadWithOverviewMode(true);
                        getSettings().setUseWideViewPort(true);
                        getSettings().setJavaScriptEnabled(true);
                        getSettings().setDefaultTextEncodingName("UTF-8");
                        getSettings().setAllowContentAccess(true);
                        getSettings().setAllowFileAccess(true);
                        getSettings().setAllowFileAccessFromFileURLs(true);
                        getSettings().setAllowUniversalAccessFromFileURLs(false);
                        addJavascriptInterface(javascriptBridge, "Android");
                    }};
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkParameters() {
        if (StringUtils.isEmpty(raldenorUrl) || StringUtils.isEmpty(translationUrl)
                || StringUtils.isEmpty(fontFolderUrl) || !(fontScale > 0)) {
            Log.d(TAG, "Check null parameters" +
                    "raldenorUrl: " + raldenorUrl +
                    ", translationUrl: " + translationUrl +
                    ", fontFolderUrl: " + fontFolderUrl +
                    ", fontScale: " + fontScale + ".");
        }
    }

    /**
     * Gets the only LordeMexRender instance, null if have not been initialized.
     *
     * @return LordeMexRender instance or null if not initialized.
     */
    public synchronized static LordeMexRender getInstance() {
        if (instance == null) {
            new RuntimeException(LordeMexRender.class + " cannot be got, you need to initialize it before : getInstance(Context context).").printStackTrace();
        }

        return instance;
    }

    /**
     * Sets the only LordeMexRender instance and returns it.
     * Must be called once.
     *
     * @param context from which we can get the render instance.
     * @return LordeMexRender instance.
     */
    public synchronized static LordeMexRender initInstance(Context context) {
        if (instance == null) {
            instance = new LordeMexRender(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Displays spread from the queue those indexes is only plus of minus 1 the current spread index.
     * Clean the queue if the number of elements inside it exceed 3.
     */
    private synchronized void displayNextSpread() {
        Log.d(TAG, "_displaySpreadBlockingQueue size : " + taskQueue.size());
        if (taskQueue.size() > 3) {

            // Only keep 3 requests in the queue
            while (taskQueue.size() > 3) {
                taskQueue.removeLast();
            }
        }

        if (!rendering.get()) {
            currentTask = taskQueue.poll();
            if (currentTask != null) {
                Log.d(TAG, "_displaySpreadTask : " + currentTask + " for index (" + currentTask.getSpreadInfo().getIndex() + ")");

                // We'll render only the current spread and the spread that are plus or minus 1 the current index.
                if (currentTask.getSpreadInfo().getIndex() <= currentIndex + 1 && currentTask.getSpreadInfo().getIndex() >= currentIndex - 1) {
                    rendering.set(true);
                    currentTask.run();
                } else {
                    displayNextSpread();
                }
            } else {
                Log.d(TAG, "_displaySpreadTask null.");
            }
        }

    }

    private synchronized void onSpreadDisplayed(int index) {
        try {
            if (currentTask != null) {
                SpreadInfo spreadInfo = currentTask.getSpreadInfo();
                if (spreadInfo != null && spreadInfo.getIndex() == index) {
                    if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() == spreadInfo.getWidth() && bitmap.getHeight() == spreadInfo.getHeight()) {
                        bitmap.eraseColor(Color.TRANSPARENT);
                    } else {
                        bitmap = Bitmap.createBitmap(spreadInfo.getWidth() / 2, spreadInfo.getHeight() / 2, config);
                        canvas.setBitmap(bitmap);
                    }

                    webView.draw(canvas);
                    deliverBitmap(bitmap);
                    rendering.set(false);

                    displayNextSpread();
                } else {
                    new RuntimeException(getClass() + " cannot display spread. Notification from webview for index (" + index + ") don't match the index we are waiting for render (" + spreadInfo.getIndex() + ").").printStackTrace();
                }
            } else {
                new RuntimeException(getClass() + " cannot display spread. Renderer task for index (" + index + ") is null.").printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onReady() {
        ready.set(true);
        loading.set(false);
        notifyReady();
    }

    /**
     * Initializes the LordeMexRender by loading the resources required
     * for rendering.
     * Sets loading status; listeners are notified once the page reports it is ready.
     *
     * @param listener      will be notified when LordeMexRender is ready.
     */
    public synchronized void load(RenderListener listener, String raldenorUrl, String translationUrl,
                                  String fontFolderUrl, float fontScale) {

        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }

        if (!loading.get()) {
            loading.set(true);
            this.raldenorUrl = raldenorUrl;
            this.translationUrl = translationUrl;
            this.fontFolderUrl = StringUtils.isEmpty(fontFolderUrl) ?
                    "file:///android_asset/fonts" : fontFolderUrl;
            this.fontScale = fontScale;
            checkParameters();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("file:///android_asset/translationrender/index.html");
                }
            });
        }
    }

    /**
     * Notifies ready state and clear listener queue.
     */
    protected void notifyReady() {
        if (listeners != null) {
            for (RenderListener listener : listeners) {
                listener.isReady();
            }

            listeners.clear();
        }
    }

    /**
     * Delivers bitmap to the the task renderer listener.
     *
     * @param bitmap to deliver to the listener.
     */
    protected void deliverBitmap(Bitmap bitmap) {
        if (currentTask != null)
            currentTask.getListener().onBitmap(bitmap);
    }

    /**
     * Recycles bitmap
     */
    public void release() {
        if (instance != null) {
            currentIndex = -1;
            config = defaultConfig;

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            if (listeners != null) {
                listeners.clear();
            }

            if (taskQueue != null) {
                taskQueue.clear();
            }

            rendering.set(false);
            currentTask = null;
        }
    }

    /**
     * Tells Whether or not the instance is initialized. Must be called before getInstance.
     *
     * @return true is instance is not null, else return false.
     */
    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    private void initJavascript() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Values are escaped so they stay inside the JavaScript string literals
                ViewUtils.runJavascript(webView, "AF.init('" + StringEscapeUtils.escapeJavaScript(raldenorUrl) + "','"
                        + StringEscapeUtils.escapeJavaScript(translationUrl) + "','"
                        + StringEscapeUtils.escapeJavaScript(fontFolderUrl) + "'," + fontScale + ")");
            }
        });
    }
}
