/*
 * Shows HTML content inside a layout element, using a WebView stacked under a placeholder snapshot
 * image and a progress bar. loadElement posts a refresh that applies description settings and
 * registers the JavaScript bridges; the page loads then (preload) or in onStart. When a page
 * finishes, scroll helper scripts are injected and the page is probed for the afdp library, and a
 * readyToDisplay action or a negative probe marks content loaded, which fades the snapshot away.
 * Touch handling decides per move whether the WebView scrolls or the gesture goes to the shared
 * event well, using scrollable zones and scroll data that page scripts return through
 * TouchHookBridge. Other bridges carry actions, dictionary values, scroll options and a
 * preferences-backed local storage.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.HighscoreDialog;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.draw.DrawLayoutElement2;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.WebDescription;
import com.ralvavan.dp.reader.model.layoutelements.WebDescription.ScrollableZone;
import com.ralvavan.dp.reader.model.layoutelements.quizz.LrsSettings;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapPool;
import com.github.garlatro.dwiinaar.bitmapmanager.PictureView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import actions.GenericAction;
import actions.OpenLinkAction;
import org.mozilla.universalchardet.UniversalDetector;
import app.drawing2.DebugDraw;
import app.index.ZaveIndex;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import view.utils.ViewUtils;
import app.webserver.LocalWebServer;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class WebLayoutElement extends LayoutElement<WebDescription> implements LayoutElementLoadListener<AveActionDescription>, HighscoreDialog.DismissListener {

    /**
     * Both switches are read once from the engine configuration when the class loads, so general
     * web view logs and touch decision logs are turned on and off together.
     */
    public static final boolean debugLogging = EngineConfig.debugLogs;
    public static final boolean debugTouch = debugLogging;

    /**
     * Handler from SafeHandler that takes deferred work: child view creation, refresh, resume
     * after scaling and delivery of values coming back from page scripts are posted to it instead
     * of running inline.
     */
    protected Handler handler;
    protected ProgressBar loadingBar;
    /**
     * Null until createChildViews runs on the handler, and null again after destroyElement; most
     * methods check it before use.
     */
    protected ContentWebView webView;
    /**
     * Image laid over the web view: it shows the alternate image file when one exists, otherwise a
     * bitmap captured from the web view, and it is faded out once content is ready.
     */
    protected PictureView snapshotView;

    /**
     * Scroll info per zone id, filled by fetchScrollInfo and cleared on each ACTION_DOWN, so a new
     * gesture reads fresh scroll offsets from the page.
     */
    protected final Map<String, ScrollInfo> scrollInfoCache = new HashMap<String, ScrollInfo>();

    /**
     * Single bridge registered as AFAndroidTouchHooks; its lastResult field is the slot through
     * which page scripts answer scroll and direction queries.
     */
    protected final TouchHookBridge touchHook = new TouchHookBridge();
    /**
     * Taken by fetchScrollInfo around the script call that asks the page for a zone's scroll
     * state.
     */
    protected final DrawLayoutElement2.AtomicLock scrollLock = new DrawLayoutElement2.AtomicLock(false);

    /**
     * Pooled 512x512 bitmap reused for captures; taken only when there is no alternate image and
     * memory is not low, and handed back to the pool in destroyElement.
     */
    protected Bitmap snapshot = null;

    /**
     * Both are set by onScaleChanged: initialScale stays -1 until the first scale report and then
     * keeps that first value, so currentScale / initialScale is the zoom relative to the start.
     * Example: first report 2.0, later 3.0 gives a relative scale of 1.5.
     */
    protected float currentScale = 1.0f;
    protected float initialScale = -1.0f;

    /**
     * Set when loadContent is called while the element still has no size; onLayout retries the
     * load once both sides are positive.
     */
    protected boolean pendingLoad = false;
    protected boolean hasLocalFile = false;
    /**
     * contentLoaded gates touch handling, zone lookup and reveal; wasShown turns true after the
     * first resetState and false again on reset; webViewDirty is raised by each overridden
     * invalidate so a new snapshot is captured only after the page redrew.
     */
    protected boolean contentLoaded = false;
    protected boolean wasShown = false;
    protected boolean webViewDirty = false;
    /**
     * Direction cached for the current gesture: cleared on ACTION_DOWN and filled by findZoneAt or
     * by the touch hook callbacks.
     */
    protected ScrollableZone.ScrollDirection lastScrollDirection = null;

    /**
     * Callbacks waiting for passDictValue, keyed by the id sent to the page; an entry is removed
     * once its value has been delivered.
     */
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, ScriptValueCallback> pendingCallbacks = new HashMap<Integer, ScriptValueCallback>();
    /**
     * Next callback id, starting at 0 and incremented once per requestDictValue call.
     */
    protected Integer callbackCounter = 0;

    /**
     * Fade-in animation whose listener is this element (set in the constructor), so its end
     * reaches onAnimationEnd below.
     */
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f) {
        {
            setDuration(375);
            setInterpolator(new AccelerateInterpolator());
            setFillBefore(true);
            setFillEnabled(true);
        }
    };
    /**
     * Posted by loadElement: puts the alternate image on the snapshot view, applies description
     * settings to the web view, and starts loading right away only for preload elements; other
     * elements load in onStart.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            if (hasLocalFile && snapshotView != null)
                snapshotView.setImageFile(new File(description.getAlternateImageDescription().getFileSource().getAbsoluteFilePath()));

            configureWebView();

            if (description.isPreload())
                loadContent();
        }
    };
    /**
     * Set from the page's hasAFDP answer; it enables the sub-layout direction query in touch
     * handling and the visibility forwarding in setVisibility.
     */
    private boolean afdpAvailable = false;
    /**
     * Last visibility value sent to the page, compared by updatePageVisibility to skip repeated
     * calls.
     */
    private boolean visibleToPage = false;
    protected NullEventWellListener eventListener;
    /**
     * Runs one second after the last scale change: restores the web view to the element bounds and
     * makes it visible at near-zero alpha, then after 100 ms fades the snapshot away and resumes
     * the web view.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.setLayoutParams(new FrameLayout.LayoutParams((int) bounds.size.width, (int) bounds.size.height));
                webView.requestLayout();
                webView.setVisibility(VISIBLE);
                webView.setAlpha(0.01f);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        revealWebView(true);
                        if (webView != null)
                            webView.onResume();
                    }
                }, 100);
            }
        }
    };

    /**
     * Static, so one local web server is shared by all web elements in the process; it is created
     * by the first quiz element whose section supplies a server listener.
     */
    protected static LocalWebServer localServer;

    public WebLayoutElement(Context context) {
        super(context);

        fadeIn.setAnimationListener(this);

        eventListener = new NullEventWellListener(this);

        handler = SafeHandler.getInstance().createHandler();
        // Child views are created on a later handler turn, so webView is still null right after
        // construction; a refresh posted later by loadElement runs after this post and finds the
        // views in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                createChildViews();
            }
        });
    }

    /**
     * When the source path is a directory that holds index.html, rewrites both the absolute and
     * relative paths to that file, adding a missing slash first. Example: directory /a/b with
     * relative path b becomes /a/b/index.html and b/index.html. Plain files and directories
     * without index.html are left unchanged.
     */
    private void resolveIndexFile(FileSource fileSource) {
        if (new File(fileSource.getAbsoluteFilePath()).isDirectory()) {
            String absPath = fileSource.getAbsoluteFilePath();
            String relPath = fileSource.getRelativePath();

            if (!absPath.endsWith("/"))
                absPath += "/";
            if (!relPath.endsWith("/"))
                relPath += "/";

            if (new File(absPath + "index.html").exists()) {
                absPath = absPath + "index.html";
                relPath = relPath + "index.html";

                fileSource.setRelativePath(relPath);
                fileSource.setAbsoluteFilePath(absPath);
            }
        }
    }

    /**
     * Only for the quiz type with an existing index.html path: appends the quiz mode's query
     * string to the absolute path, then creates and starts the shared local server if none exists
     * and the section supplies a server listener. A failed start is printed and localServer stays
     * assigned.
     */
    private void setupQuizzServer(FileSource fileSource) {
        String source = fileSource.getAbsoluteFilePath();
        if (!"com.ralvavan.quizz2".equals(description.getTypeId()))
            return;
        // Checked before the query string is appended, because the file existence test needs the
        // plain path.
        if (!source.contains("index.html") || !new File(source).exists())
            return;

        LrsSettings settings = getLayoutElementDescription().getSectionModel().getQuizzMode();
        source += settings.toQueryString();

        fileSource.setAbsoluteFilePath(source);

        if (localServer == null) {
            if (getLayoutElementDescription().getSectionModel().getServerListener() != null) {
                localServer = new LocalWebServer(getContext());
                localServer.setListener(getLayoutElementDescription().getSectionModel().getServerListener());
                localServer.setDocumentId(settings.getEndPoint());
                localServer.setChannelName(settings.getUserName());
                localServer.setFileName(settings.getPassword());
                try {
                    // The quiz server runs on the served NanoHTTPD; its start replaces the embedded copy's ServerRunner.
                    localServer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the detected character set name of the file rather than its contents: reads
     * 4096-byte chunks into the detector until it has decided or the file ends, uses UTF-8 when no
     * charset is reported, and returns null when reading fails.
     */
    public static String readFileText(String filePath) {
        FileInputStream fis = null;

        try {
            final int READ_AMOUNT = 4096;
            byte[] read = new byte[READ_AMOUNT];

            fis = new FileInputStream(filePath);

            UniversalDetector charsetDetector = new UniversalDetector(null);

            int gotBytes = 0;
            // Stops at end of file, when read returns -1, or as soon as the detector reports that
            // it is done.
            while ((gotBytes = fis.read(read)) > 0 && !charsetDetector.isDone()) {
                charsetDetector.handleData(read, 0, gotBytes);
            }

            charsetDetector.dataEnd();
            String enc = charsetDetector.getDetectedCharset();

            if (enc == null)
                enc = "UTF-8";

            charsetDetector.reset();

            return enc;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }

        return null;
    }

    /**
     * Maps touchHook.lastResult to a direction: the strings VERTICAL, HORIZONTAL and BOTH give
     * those constants, a JSON object gives a direction built from its right, bottom, left and top
     * flags, and null, other text or malformed JSON give NONE.
     */
    private ScrollableZone.ScrollDirection parseScrollDirection(String result) {
        try {
            if ("VERTICAL".equals(touchHook.lastResult))
                return ScrollableZone.ScrollDirection.VERTICAL;
            else if ("HORIZONTAL".equals(touchHook.lastResult))
                return ScrollableZone.ScrollDirection.HORIZONTAL;
            else if ("BOTH".equals(touchHook.lastResult))
                return ScrollableZone.ScrollDirection.BOTH;
            else if (touchHook.lastResult != null && touchHook.lastResult.startsWith("{")) {
                JSONObject resultJs = new JSONObject(touchHook.lastResult);
                return new ScrollableZone.ScrollDirection(
                        resultJs.getBoolean("right"), resultJs.getBoolean("bottom"),
                        resultJs.getBoolean("left"), resultJs.getBoolean("top")
                );
            }

            return ScrollableZone.ScrollDirection.NONE;
        } catch (Exception ge) {
            ge.printStackTrace();
            return ScrollableZone.ScrollDirection.NONE;
        }
    }

    /**
     * Pauses the web view along with the element, when it exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    /**
     * Tears down the children and the web view and returns the pooled bitmap; afterwards webView
     * is null, which later handler callbacks check for. snapshotView is used without a check, so
     * createChildViews must have run first.
     */
    @Override
    public void destroyElement() {
        handler.removeCallbacks(refreshRunnable);
        removeAllViews();
        webView.destroy();
        snapshotView.setImageDrawable(null);
        if (snapshot != null)
            BitmapPool.getInstance().release(snapshot);
        webView = null;
    }

    /**
     * Non-preload elements load on start, on a handler turn that first resumes the web view;
     * preload elements were already loaded by the refresh. Any global search query is then
     * highlighted in the page.
     */
    @Override
    public void onStart() {
        if (!description.isPreload()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null)
                        webView.onResume();
                    loadContent();
                }
            });
        }

        if (!TextUtils.isEmpty(ZaveIndex.getSearchQuery())) {
            findInPage(ZaveIndex.getSearchQuery());
        }
    }

    /**
     * hasLocalFile needs the whole alternate image chain down to a non-null absolute path; without
     * it a pooled capture bitmap is taken instead, unless memory is low.
     */
    @Override
    public void loadElement() {
        hasLocalFile = description.hasAlternateImageDescription() && description.getAlternateImageDescription() != null && description.getAlternateImageDescription().getFileSource() != null &&
                description.getAlternateImageDescription().getFileSource().getAbsoluteFilePath() != null;
        if (!hasLocalFile && !DeviceUtils.hasLowMemory())
            snapshot = BitmapPool.getInstance().getBitmap(512, 512, Bitmap.Config.ARGB_8888);

        // Posted rather than run directly, so it runs after the createChildViews post from the
        // constructor.
        handler.post(refreshRunnable);
    }

    /**
     * Stacking order: the web view is added first, the snapshot on top of it, and the centred
     * progress bar on top of both, since later FrameLayout children draw over earlier ones.
     */
    public void createChildViews() {
        webView = new ConfiguredWebView(this, getContext());
        addView(webView);

        snapshotView = new PictureView(getContext()) {
            {
                setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Reads hasLocalFile at creation time, so the snapshot starts visible only if
                // loadElement has already found an alternate image.
                setVisibility(hasLocalFile ? VISIBLE : GONE);
                setScaleType(ImageView.ScaleType.FIT_XY);
            }
        };
        addView(snapshotView);

        loadingBar = new ProgressBar(getContext()) {
            {
                setIndeterminate(true);
                setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                setVisibility(VISIBLE);
            }
        };
        addView(loadingBar);
    }

    /**
     * Asks the page's afdp library for the sub-layout scroll direction at a page point. The
     * returned value parses touchHook.lastResult as it stands after the yield; the page's reply
     * itself comes through cb_string, which also stores the parsed direction in
     * lastScrollDirection.
     */
    ScrollableZone.ScrollDirection querySubLayoutDirection(float x, float y) {
        long start = SystemClock.elapsedRealtime();
        ViewUtils.runJavascript(webView, "AFAndroidTouchHooks.cb_string(afdp.getSubLayoutScrollDirection(" + x + "," + y + "));");

        Thread.yield();

        try {
            if (debugTouch)
                Log.d("WVTouch", "canScroll2 got JS response: " + touchHook.lastResult + " (remember it's reversed) in " + (SystemClock.elapsedRealtime() - start) + "ms");
            if ("VERTICAL".equals(touchHook.lastResult))
                return ScrollableZone.ScrollDirection.VERTICAL;
            else if ("HORIZONTAL".equals(touchHook.lastResult))
                return ScrollableZone.ScrollDirection.HORIZONTAL;
            else if ("BOTH".equals(touchHook.lastResult))
                return ScrollableZone.ScrollDirection.BOTH;
            else if (touchHook.lastResult != null && touchHook.lastResult.startsWith("{")) {
                JSONObject result = new JSONObject(touchHook.lastResult);
                return new ScrollableZone.ScrollDirection(
                        result.getBoolean("right"), result.getBoolean("bottom"),
                        result.getBoolean("left"), result.getBoolean("top")
                );
            }

            return ScrollableZone.ScrollDirection.NONE;
        } catch (Exception ge) {
            ge.printStackTrace();
            return ScrollableZone.ScrollDirection.NONE;
        }
    }

    /**
     * After content has loaded, re-applies the loaded state and page visibility, and reveals the
     * web view if the snapshot is still showing. wasShown is set only afterwards, so on the first
     * call a preload element is revealed without fading.
     */
    @Override
    public void resetState() {
        if (contentLoaded) {
            setLoadContentState(Status.LoadState.Loaded);
            setPageVisibility(getVisibility() == VISIBLE);
            if (snapshotView.getVisibility() == VISIBLE)
                revealWebView(!description.isPreload() || wasShown);
        }
        wasShown = true;
    }

    /**
     * Applies description settings and registers the JavaScript bridges; called from the refresh
     * runnable. The view is disabled when the description forbids interaction or fullscreen blocks
     * it. The local storage bridge is added only when the section's navigator gives an issue id,
     * keeping one preferences file per issue.
     */
    @SuppressLint("NewApi")
    public void configureWebView() {
        if (webView == null)
            return;

        webView.setEnabled(description.isUserInteractionEnabled() && !isInFullscreenBlocked());
        webView.getSettings().setSupportZoom(description.isCanScale());
        webView.getSettings().setBuiltInZoomControls(description.isCanScale());
        webView.setBackgroundColor(!description.isBackgroundTransparent() ? description.getBackgroundColor() : Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(description.isCanScroll());
        webView.setVerticalScrollBarEnabled(description.isCanScroll());

        // These names are the globals that the injected and page scripts call, for example
        // WebViewJsInterface.hasAFDP and AFAndroidTouchHooks.cb_string, so renaming one breaks
        // those scripts.
        webView.addJavascriptInterface(new JsBridge(), "WebViewJsInterface");
        webView.addJavascriptInterface(new ScrollOptionsBridge(), "WebViewOptionsInterface");
        webView.addJavascriptInterface(touchHook, "AFAndroidTouchHooks");
        ReaderSettings section = description.getSectionModel();
        IssueData navigator = section != null ? section.getNavigator() : null;
        String issueId = navigator != null ? navigator.getIssueId() : null;
        if (issueId != null) {
            webView.addJavascriptInterface(new LocalStorageBridge(getContext(), issueId), "AFAndroidLocalStorage");
        }
        else
            Log.d("LEWebView", this + ": Can't init storage because can't acces readerSettings.");
    }

    /**
     * Sends visibility to afdp.setIsVisible only when it changed; the script first checks that
     * afdp and the function exist, so pages without the library ignore it.
     */
    void updatePageVisibility(boolean visibleToPage) {
        if (visibleToPage != this.visibleToPage) {
            this.visibleToPage = visibleToPage;

            ViewUtils.runJavascript(webView, "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') afdp.setIsVisible(" + String.valueOf(visibleToPage) + ");");
        }
    }

    /**
     * Cancels a pending resume, tells the page it is hidden and clears the load state; preload
     * elements keep contentLoaded so they are not loaded again when shown.
     */
    @Override
    public void unloadElement() {
        handler.removeCallbacks(resumeRunnable);
        updatePageVisibility(false);

        if (!description.isPreload())
            setContentLoaded(false);

        Context c = getContext();
        if (c instanceof ReaderActivity)
            ((ReaderActivity) c).removeWebViewCallbacks(this);

        setLoadContentState(Status.LoadState.None);
    }

    /**
     * Called from the JavaScript bridge; parsing starts on the handler, and its listener callback
     * onLoadFinished does nothing here.
     */
    public void executeActionFromJs(final String action) {
        if (EngineConfig.debugLogs)
            Log.d("LEWebView", this + " executeAveActionFromJavascript: " + action);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ActionDescriptionParseTask t = new ActionDescriptionParseTask(action);
                t.setListener(WebLayoutElement.this);
                t.execute();
            }
        };
        handler.post(r);
    }

    @Override
    public void onLoadFinished(GenericAction source, List<AveActionDescription> result) {
    }

    /**
     * Dispatches a generic action by name: saveScore reads afDict score and opens a highscore
     * dialog, webAction runs the actions the description lists for the key, readyToDisplay marks
     * content loaded, and any other action is sent back into the page as XML through callInAction.
     */
    public void handleGenericAction(final GenericAction action) {
        if (EngineConfig.debugLogs)
            Log.d("LEWebView", this + " executing generic action " + action);
        if (action.getActionName().equals("saveScore")) {
            requestDictValue("score", false, new ScriptValueCallback() {
                @Override
                public void onValueRetreived(String value) {
                    try {
                        // A non-positive score is handled like a cancelled save.
                        long score = Long.valueOf(value);
                        // A value that is not a whole number, such as abc, is only logged and no
                        // dialog or cancel action follows.
                        if (score > 0)
                            new HighscoreDialog(getContext(), action.getScoreboardId(), WebLayoutElement.this, score).show2();
                        else
                            onCancelled();
                    } catch (NumberFormatException nfe) {
                        Log.e("SaveScore", "Incompatible score value, expected a long, got " + value);
                        nfe.printStackTrace();
                    }
                }
            });
        } else if (action.getActionName().equals("webAction") && action.getWebActionKey() != null) {
            // A missing or empty list does nothing, and null entries are skipped.
            List<AveActionDescription> actions = description.getWebActions(action.getWebActionKey());
            if (actions != null && !actions.isEmpty())
                for (AveActionDescription actionToExecute : actions)
                    if (actionToExecute != null)
                        executeAction(actionToExecute);
        } else if (action.getActionName().equals("readyToDisplay")) {
            if (debugLogging)
                Log.d("LEWebView", this + " received  readyToDisplay");
            setContentLoaded(true);
        } else {

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Double quotes become single quotes and tabs are dropped, so the XML fits
                    // inside the double-quoted string literal that callInAction builds.
                    String xmlActionContent = action.getActionXml()
                            .replace("\"", "'")
                            .replace("", "")
                            .replace("\t", "");
                    callInAction(xmlActionContent);
                }
            };
            handler.post(r);
        }
    }

    /**
     * Unlike updatePageVisibility, sends the value to the page even when it has not changed.
     */
    void setPageVisibility(boolean visible) {
        this.visibleToPage = visible;

        ViewUtils.runJavascript(webView, "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') afdp.setIsVisible(" + String.valueOf(visible) + ");");
    }

    /**
     * One-shot receiver for a value read from the page's afDict; passDictValue delivers it on the
     * handler.
     */
    public static interface ScriptValueCallback {
        @JavascriptInterface
        public void onValueRetreived(String value);
    }

    /**
     * Stores the callback under a fresh id, then runs a script that hands afDict[key], stringified
     * as JSON when asJson is set, back to passDictValue with that id. Example: key score, id 3,
     * asJson false runs WebViewJsInterface.passDictValue(3, afdp.afDict['score']);. The key is
     * placed between single quotes as it is, so it must not contain one.
     */
    @SuppressLint("UseSparseArrays")
    public void requestDictValue(String key, boolean asJson, final ScriptValueCallback callback) {
        Integer callbackId;
        synchronized (callbackCounter) {
            callbackId = callbackCounter++;
        }

        StringBuilder query = new StringBuilder();
        query.append("WebViewJsInterface.passDictValue(").append(callbackId).append(", ");
        if (asJson)
            query.append("JSON.stringify(");
        query.append("afdp.afDict['").append(key).append("']");
        if (asJson)
            query.append(")");
        query.append(");");

        // The callback is stored before the script runs, so a reply that arrives at once still
        // finds it.
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(callbackId, callback);
        }
        ViewUtils.runJavascript(webView, query.toString());
    }

    /**
     * Returns cached scroll info for a zone id; otherwise runs afdp_android_get_scroll, waits up
     * to 8 ms on the lock, and parses touchHook.lastResult with Gson into ScrollInfo. Returns null
     * when the answer is null or cannot be parsed; the lock is released in every case.
     */
    ScrollInfo fetchScrollInfo(String id) {
        ScrollInfo result = scrollInfoCache.get(id);
        if (result != null)
            return result;

        scrollLock.lock();

        ViewUtils.runJavascript(webView, "afdp_android_get_scroll(\"" + id + "\");");

        Thread.yield();

        try {
            scrollLock.tryLock(8, TimeUnit.MILLISECONDS);
            result = new Gson().fromJson(touchHook.lastResult, ScrollInfo.class);
            if (result == null)
                return null;
            // Cached under the id the page reported, which findZoneAt and onDraw compare with the
            // id they asked for.
            scrollInfoCache.put(result.id, result);
            return result;
        }

        catch (Exception ge) {
            ge.printStackTrace();
        } finally {
            scrollLock.unlock();
        }

        return null;
    }

    // Field names match the keys of the JSON built by afdp_android_get_scroll
    public static class ScrollInfo {
        public String id;
        public int scrollLeft;
        public int scrollTop;
        public int clientWidth;
        public int clientHeight;
        public int scrollWidth;
        public int scrollHeight;
    }

    /**
     * Its methods are called from the WebView's JavaScript bridge thread rather than the UI
     * thread; they only store values that touch handling reads later.
     */
    protected class TouchHookBridge {
        public String lastResult;
        public boolean canScroll;

        /**
         * Receives the answer of afdp_android_scroll_test as text; Boolean.valueOf gives true only
         * for true in any letter case, anything else gives false.
         */
        @JavascriptInterface
        public void cb_bool(String result) {
            canScroll = Boolean.valueOf(result);
            lastScrollDirection = parseScrollDirection(result);
        }

        @JavascriptInterface
        public void cb_string(String result) {
            lastResult = result;
            lastScrollDirection = parseScrollDirection(result);
        }

        @JavascriptInterface
        public void log(String value) {
            Log.d("LEWebView", "TouchHook log: " + value);
        }
    }

    /**
     * Does nothing until content has loaded. Both views are first made fully opaque and visible;
     * with fade the snapshot fades out over 250 ms and is hidden at the end, otherwise it is
     * hidden at once, leaving the web view showing.
     */
    void revealWebView(boolean fade) {
        if (!contentLoaded)
            return;

        snapshotView.setAlpha(1.0f);
        webView.setAlpha(1.0f);
        snapshotView.setVisibility(VISIBLE);
        webView.setVisibility(VISIBLE);

        if (fade) {
            snapshotView.clearAnimation();
            snapshotView.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    snapshotView.setVisibility(GONE);
                }
            });
        } else {
            snapshotView.setVisibility(GONE);
            webView.setVisibility(VISIBLE);
        }
    }

    /**
     * Calls afdp.callInAction with the action inside a double-quoted literal, on the handler and
     * only while the web view exists; callers must strip double quotes first, as
     * handleGenericAction does.
     */
    public void callInAction(final String action) {
        if (EngineConfig.debugLogs)
            Log.d("LEWebView", this + " launchAveGenActionInJavascript: " + action);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null)
                    ViewUtils.runJavascript(webView, "afdp.callInAction(\"" + action + "\");");
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The overlay adds two text lines under the base class's lines; getDebugTextOffset below
        // reserves the same two lines.
        if (EngineConfig.debugOverlay) {
            int offset = super.getDebugTextOffset();

            textPaint.setColor(super.getDebugTextColor());
            DebugDraw.drawOutlinedText(
                    canvas,
                    "canScroll: " + description.isCanScroll() + ", canScale: " + description.isCanScale(),
                    0,
                    offset,
                    textPaint);
            offset += debugTextSize;
            DebugDraw.drawOutlinedText(canvas, "Zones: " + description.getScrollableZones().size(), 0, offset, textPaint);
        }
    }

    @Override
    protected int getDebugTextOffset() {
        return super.getDebugTextOffset() + (debugTextSize * 2);
    }

    /**
     * Loads the source once: returns if already loaded, defers through pendingLoad while the
     * element has no size, and needs description, web view and progress bar. File and folder
     * sources get the file scheme; remote pdf, doc and ppt URLs are wrapped in an embedded online
     * document viewer URL. The progress bar stays visible until onPageFinished hides it.
     */
    @SuppressLint("NewApi")
    public void loadContent() {
        if (contentLoaded) {
            return;
        }

        if (getWidth() <= 0 || getHeight() <= 0) {
            pendingLoad = true;
            return;
        }

        LayoutElementDescription d = description;
        if (d == null || webView == null || loadingBar == null)
            return;

        contentLoaded = false;
        FileSource source = ((WebDescription) d).getFileSource();
        String currentUrl = source.getAbsoluteFilePath();

        if (TextUtils.isEmpty(currentUrl))
            return;

        if (source.getType() == Constants.FileSourceType.File || source.getType() == Constants.FileSourceType.Folder)
            currentUrl = "file://" + currentUrl;

        if ((currentUrl.endsWith(".pdf")
                || currentUrl.endsWith(".doc")
                || currentUrl.endsWith(".ppt"))
                && source.getType() == Constants.FileSourceType.URL) {
            currentUrl = "https://docs.google.com/viewer?embedded=true&url=" + currentUrl;
        }

        if (debugLogging)
            Log.d("LEWebView", this + " loading " + currentUrl);

        webView.loadUrl(currentUrl);

        loadingBar.setVisibility(VISIBLE);
    }

    /**
     * Puts the snapshot over the web view, then hides the web view. Returns early if the snapshot
     * is already visible and not animating. A new capture is taken only when there is no alternate
     * image, content has loaded, the page redrew since the last capture and a pooled bitmap
     * exists.
     */
    void showSnapshot(boolean fade) {
        if (snapshotView.getVisibility() == VISIBLE && snapshotView.getAnimation() == null)
            return;

        snapshotView.setAlpha(1.0f);
        webView.setAlpha(1.0f);
        snapshotView.setVisibility(VISIBLE);
        webView.setVisibility(VISIBLE);

        if (!hasLocalFile && contentLoaded && webViewDirty && snapshot != null) {
            snapshotView.setImageBitmap(snapshot = captureBitmapDefault(snapshot));

            // With debug logs on, a color filter tints the captured snapshot.
            if (EngineConfig.debugLogs)
                snapshotView.getDrawable().setColorFilter(0x9900FFFF, PorterDuff.Mode.SRC_ATOP);
            webViewDirty = false;
        }

        if (fade) {
            snapshotView.clearAnimation();
            snapshotView.setAlpha(0.0f);
            snapshotView.animate().alpha(1.0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    snapshotView.setVisibility(VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            snapshotView.setVisibility(VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called for animations that use this element as listener, such as fadeIn; clears whatever
     * animation the web view still holds.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        webView.clearAnimation();
    }

    /**
     * Also called directly for non-positive scores; either way the page receives a didSaveScore
     * action targeted at itself.
     */
    @Override
    public void onCancelled() {
        callInAction("<action targetId='self' name='didSaveScore' />");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Completes a load that loadContent deferred, once the element has a positive width and
        // height.
        if (pendingLoad && right - left > 0 && bottom - top > 0) {
            loadContent();
            pendingLoad = false;
        }
    }

    @Override
    public void setBounds(Constants.Rect value) {
        super.setBounds(value);

        // Layout params are changed only on the main looper; calls from other threads update the
        // stored bounds only.
        if (webView == null || Looper.myLooper() != Looper.getMainLooper())
            return;

        webView.setLayoutParams(new FrameLayout.LayoutParams((int) bounds.size.width, (int) bounds.size.height));
    }

    /**
     * Receives the ready signals, from a readyToDisplay action or a negative afdp probe. Setting
     * true shows the web view, syncs page visibility, marks the element loaded and reveals it,
     * except for a preload element not yet shown, whose reveal waits for resetState.
     */
    public void setContentLoaded(boolean value) {
        if (debugLogging)
            Log.d("LEWebView", this + " setContentLoaded  " + value);
        contentLoaded = value;

        if (contentLoaded && webView != null) {
            if (description.isPreload() && !wasShown)
                return;
            webView.setVisibility(VISIBLE);
            updatePageVisibility(wasShown && getVisibility() == VISIBLE);
            setLoadContentState(Status.LoadState.Loaded);
            revealWebView(!description.isPreload() || wasShown);
        }
    }

    /**
     * While a loaded page is being scaled, swaps in the snapshot and pauses the web view; each
     * call cancels and re-posts resumeRunnable, so the live view comes back one second after the
     * last scale change.
     */
    @Override
    public void setFactorScale(double value) {
        if (contentLoaded) {
            handler.removeCallbacks(resumeRunnable);

            showSnapshot(false);
            webView.onPause();

            handler.postDelayed(resumeRunnable, 1000);
        }

        super.setFactorScale(value);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription description) {
        // The file source is normalised as soon as a description arrives: a directory resolves to
        // its index.html first, then quiz elements get their query string and server.
        super.setLayoutElementDescription(description);
        resolveIndexFile(getLayoutElementDescription().getFileSource());
        setupQuizzServer(getLayoutElementDescription().getFileSource());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Visibility reaches the page only after the first show and once the page reported afdp
        // support.
        if (wasShown && afdpAvailable) {
            updatePageVisibility(visibility == View.VISIBLE);
        }
    }

    /**
     * Defines three page functions: afdp_android_scroll_test walks up from the element under a
     * point and reports through cb_bool whether it can scroll by a delta; afdp_android_get_scroll
     * uses the page's getSublayoutScroll when present, else afdp_android_get_scroll_old, which
     * descends first children until one can scroll more than 16 px and subtracts a
     * sublayout-container translate from its offsets. Both reply through cb_string with a
     * single-quoted object string or null.
     */
    private void injectScrollHelpers() {
        ViewUtils.runJavascript(webView,
                        "function afdp_android_scroll_test(touch_x, touch_y, dir_x, dir_y) {" +
                                "   var el = document.elementFromPoint(touch_x, touch_y);" +
                                "   var result;" +
                                "   while(el && !(el instanceof Document)) {" +
                                "       result = false;" +
                                "       var scrollX = el.scrollLeft;" +
                                "       var scrollY = el.scrollTop;" +
                                "       var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                                "       var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                                "       if(dir_x > 0)" +
                                "            result = scrollX < 0;" +
                                "       else if(dir_x < 0)" +
                                "            result = (scrollX + dir_x) > maxScrollX;" +
                                "       else if(dir_y < 0)" +
                                "            result = scrollY > 0;" +
                                "       else if(dir_y > 0)" +
                                "            result = (scrollY + dir_y) < maxScrollY;" +
                                "       if(result) {" +
                                "           el.scrollLeft = Math.min(el.scrollLeft + dir_x, maxScrollX);" +
                                "           el.scrollTop = Math.min(el.scrollTop + dir_y, maxScrollY);" +
                                // Scroll back if scrollTop != 0 → can scroll
                                "           if(el.scrollLeft != 0 || el.scrollTop != 0) {" +
                                "               el.scrollLeft = scrollX;" +
                                "               el.scrollTop = scrollY;" +
                                "               break;" +
                                "           }" +
                                "       }" +
                                "       el = el.parentNode;" +
                                "   }" +
                                "   AFAndroidTouchHooks.cb_bool(result);" +
                                "   return result;" +
                                "};" +

                                "var afdp_android_translate_regexp = /translate\\(([0-9\\-\\.]*)(px)?, ([0-9\\-\\.]*)(px)?\\)/;" +
                                "function afdp_android_get_scroll(elem_id) {" +
                                "\t if(typeof getSublayoutScroll == 'function') {" +
                                "    \tvar result = getSublayoutScroll(elem_id);" +
                                "       AFAndroidTouchHooks.cb_string(" +
                                "           \"{'id': \" + elem_id + \", 'scrollLeft': \" + result.scrollLeft + \", 'scrollTop': \" + result.scrollTop +" +
                                "           \", 'clientWidth': \" + result.containerWidth + \", 'clientHeight': \" + result.containerHeight +" +
                                "           \", 'scrollWidth': \" + result.scrollWidth + \", 'scrollHeight': \" + result.scrollHeight + \"}\");" +
                                "    } else {" +
                                "    \tafdp_android_get_scroll_old(elem_id);" +
                                "    }" +
                                "};" +

                                "function afdp_android_get_scroll_old(elem_id) {" +
                                "    var el = document.getElementById(elem_id);" +
                                "    while (el && !(el instanceof Document)) {" +
                                "        result = false;" +
                                "        var scrollX = el.scrollLeft;" +
                                "        var scrollY = el.scrollTop;" +
                                "        var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                                "        var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                                "        if (maxScrollX > 16 || maxScrollY > 16) {" +
                                "           break;" +
                                "        }" +
                                "        el = el.childNodes[0];" +
                                "    }" +
                                "    if (el && !(el instanceof Document)) {" +
                                "        var transformedScrollLeft = el.scrollLeft;" +
                                "        var transformedScrollTop = el.scrollTop;" +
                                "        for(childId in el.childNodes) {" +
                                "           var child = el.childNodes[childId];" +
                                "           if(!child || !child.style) continue;" +
                                "           if(child.className == 'sublayout-container' && (child.style.transform || child.style.webkitTransform)) {" +
                                "               var transform = child.style.transform || child.style.webkitTransform;" +
                                "               if(afdp_android_translate_regexp.test(transform)) {" +
                                "                   var res = afdp_android_translate_regexp.exec(transform);" +
                                "                   transformedScrollLeft -= parseInt(res[1]);" +
                                "                   transformedScrollTop -= parseInt(res[3]);" +
                                "                   break;" +
                                "               }" +
                                "           }" +
                                "        }" +
                                "        AFAndroidTouchHooks.cb_string(" +
                                "            \"{'id': \" + elem_id + \", 'scrollLeft': \" + transformedScrollLeft + \", 'scrollTop': \" + transformedScrollTop +" +
                                "            \", 'clientWidth': \" + el.clientWidth + \", 'clientHeight': \" + el.clientHeight +" +
                                "            \", 'scrollWidth': \" + el.scrollWidth + \", 'scrollHeight': \" + el.scrollHeight + \"}\");" +
                                "    } else {" +
                                "        AFAndroidTouchHooks.cb_string(null);" +
                                "    }" +
                                "};");
    }

    /**
     * Fixed budget of one megabyte; subclasses can override it.
     */
    protected long getMemoryBudget() {
        return 1024 * 1024;
    }

    @Override
    public void reset() {
        // Makes the next resetState treat the element as not yet shown.
        wasShown = false;
    }

    /**
     * Posts to a Handler bound to the calling thread's looper, so the caller needs a looper;
     * webView must still exist when the post runs.
     */
    public void findInPage(String search) {

        new Handler().post(new Runnable() {
            public void run() {
                webView.searchText(search);
            }
        });
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
    }

    @Override
    public void onItemClick2(View view, GenericAction action) {
        // Actions clicked inside the element go through the same dispatch as actions sent by the
        // page.
        handleGenericAction(action);
    }

    /**
     * WebView with fixed settings for local interactive content, plus gesture arbitration: each
     * touch either goes to the WebView or is handed to the shared EventWellLayout.
     */
    public class ContentWebView extends WebView {
        /**
         * downPoint and rawDownPoint are fixed at ACTION_DOWN in view and screen coordinates;
         * lastPoint follows accepted moves in the zone and afdp branches.
         */
        protected PointF downPoint = new PointF();
        protected PointF lastPoint = new PointF();
        protected PointF rawDownPoint = new PointF();
        protected Paint debugPaint = new Paint();

        public ContentWebView(Context context) {
            super(context);

            // Remote debugging is a process-wide static switch, turned on only with debug logs.
            if (EngineConfig.debugLogs)
                WebView.setWebContentsDebuggingEnabled(true);
            getSettings().setJavaScriptEnabled(true);
            getSettings().setAllowFileAccess(true);
            getSettings().setSaveFormData(true);
            getSettings().setAllowContentAccess(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            getSettings().setAllowFileAccessFromFileURLs(true);
            getSettings().setAllowUniversalAccessFromFileURLs(true);
            getSettings().setDisplayZoomControls(false);

            // A wide viewport with overview mode fits the page width into the view, starting at
            // 100 percent scale.
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
            setInitialScale(100);
            getSettings().setSupportZoom(true);

            getSettings().setDomStorageEnabled(true);
            getSettings().setGeolocationEnabled(true);
            getSettings().setDatabaseEnabled(true);
        }

        /**
         * Hands the gesture to the event well: calls suppressNextIntercept on it, then replays a
         * synthetic ACTION_DOWN at the raw down point with the original down time, so the well
         * sees the gesture begin where it really began. The synthetic event is recycled after use.
         */
        void forwardTouchToWell(MotionEvent me) {
            EventWellLayout.getInstance(getContext()).suppressNextIntercept();

            MotionEvent ev2 = MotionEvent.obtain(me.getDownTime(), me.getDownTime(), MotionEvent.ACTION_DOWN, rawDownPoint.x, rawDownPoint.y, me.getMetaState());
            EventWellLayout.getInstance(getContext()).onTouchEvent(ev2);
            ev2.recycle();
        }

        /**
         * Finds the scroll direction for a touch in view coordinates: converts it to fractions of
         * the unzoomed page, checks nested zones (those with a parentId) inside their parent
         * first, then top-level zones, and returns NONE when nothing matches or content has not
         * loaded.
         */
        ScrollableZone.ScrollDirection findZoneAt(float rx, float ry) {
            if (!contentLoaded)
                return ScrollableZone.ScrollDirection.NONE;

            // Example: initialScale 2.0 and currentScale 3.0 give 1.5; a touch at x 300 with
            // scrollX 0 on a 400 px wide view gives fx = 300 / 600 = 0.5.
            float relativeScale = currentScale / initialScale;

            float fx = (getScrollX() + rx) / (webView.getWidth() * relativeScale);
            float fy = (getScrollY() + ry) / (webView.getHeight() * relativeScale);

            for (ScrollableZone z : description.getScrollableZones()) {
                if (TextUtils.isEmpty(z.parentId))
                    continue;

                ScrollableZone parent = findZoneById(z.parentId);

                if (parent == null)
                    continue;

                if (fx > parent.left && fx < parent.right && fy > parent.top && fy < parent.bottom) {
                    ScrollInfo zoneScroll = fetchScrollInfo(z.parentId);
                    // Retries once when the fetch fails or returns another zone's info, and skips
                    // the zone if the second try fails too.
                    if (zoneScroll == null || !z.parentId.equals(zoneScroll.id)) {
                        zoneScroll = fetchScrollInfo(z.parentId);
                        if (zoneScroll == null || !z.parentId.equals(zoneScroll.id))
                            continue;
                    }

                    // Parent's top-left in view pixels, then shifted back by the parent's own
                    // scroll offset, horizontal taking precedence over vertical. scrollLeft /
                    // range * range reduces to scrollLeft, so scrollLeft 100 at currentScale 2 and
                    // scale 1 moves base_x 200 px left.
                    float base_x = parent.left * getWidth() * relativeScale * getScaleY();
                    float base_y = parent.top * getHeight() * relativeScale * getScaleY();

                    if (zoneScroll.scrollWidth - zoneScroll.clientWidth > 0)
                        base_x -= zoneScroll.scrollLeft / (float) (zoneScroll.scrollWidth - zoneScroll.clientWidth) * (zoneScroll.scrollWidth - zoneScroll.clientWidth) * currentScale * getScaleX();
                    else if (zoneScroll.scrollHeight - zoneScroll.clientHeight > 0)
                        base_y -= zoneScroll.scrollTop / (float) (zoneScroll.scrollHeight - zoneScroll.clientHeight) * (zoneScroll.scrollHeight - zoneScroll.clientHeight) * currentScale * getScaleY();

                    // Touch position as a fraction of the parent's full scrollable content,
                    // compared with the nested zone's fractional bounds.
                    float fzx = (getScrollX() + rx - base_x) / (zoneScroll.scrollWidth * currentScale * getScaleX());
                    float fzy = (getScrollY() + ry - base_y) / (zoneScroll.scrollHeight * currentScale * getScaleY());

                    if (fzx > z.left && fzx < z.right && fzy > z.top && fzy < z.bottom)
                        return z.direction;
                }
            }

            // Top-level zones come second, so a nested zone wins where the two overlap.
            for (ScrollableZone z : description.getScrollableZones()) {
                if (!TextUtils.isEmpty(z.parentId))
                    continue;

                if (fx > z.left && fx < z.right && fy > z.top && fy < z.bottom)
                    return z.direction;
            }

            return ScrollableZone.ScrollDirection.NONE;
        }

        /**
         * Linear search by id; returns null when no zone has it. Zone ids must not be null.
         */
        ScrollableZone findZoneById(String parentId) {
            for (ScrollableZone z : description.getScrollableZones())
                if (z.id.equals(parentId))
                    return z;

            return null;
        }

        /**
         * Each overridden invalidate variant marks the page as redrawn, so the next showSnapshot
         * captures again.
         */
        @Override
        public void invalidate() {
            super.invalidate();
            webViewDirty = true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // With debug logs on, outlines each zone with its id, parent and direction using the
            // same mapping as findZoneAt; before content loads, drawing stops at the first nested
            // zone.
            if (EngineConfig.debugLogs && description.getScrollableZones().size() > 0) {
                for (ScrollableZone z : description.getScrollableZones()) {
                    float relativeScale = currentScale / initialScale;
                    float left;
                    float right;
                    float top;
                    float bottom;

                    if (TextUtils.isEmpty(z.parentId)) {
                        left = z.left * getWidth() * relativeScale * getScaleX();
                        right = z.right * getWidth() * relativeScale * getScaleX();
                        top = z.top * getHeight() * relativeScale * getScaleY();
                        bottom = z.bottom * getHeight() * relativeScale * getScaleY();
                    } else {
                        if (!contentLoaded)
                            return;

                        ScrollableZone parent = findZoneById(z.parentId);

                        ScrollInfo zoneScroll = fetchScrollInfo(z.parentId);
                        if (zoneScroll == null || !z.parentId.equals(zoneScroll.id)) {
                            zoneScroll = fetchScrollInfo(z.parentId);
                            if (zoneScroll == null || !z.parentId.equals(zoneScroll.id))
                                continue;
                        }

                        float base_x = parent.left * getWidth() * relativeScale * getScaleY();
                        float base_y = parent.top * getHeight() * relativeScale * getScaleY();

                        if (zoneScroll.scrollWidth - zoneScroll.clientWidth > 0)
                            base_x -= zoneScroll.scrollLeft / (float) (zoneScroll.scrollWidth - zoneScroll.clientWidth) * (zoneScroll.scrollWidth - zoneScroll.clientWidth) * currentScale * getScaleX();
                        else if (zoneScroll.scrollHeight - zoneScroll.clientHeight > 0)
                            base_y -= zoneScroll.scrollTop / (float) (zoneScroll.scrollHeight - zoneScroll.clientHeight) * (zoneScroll.scrollHeight - zoneScroll.clientHeight) * currentScale * getScaleY();

                        // The nested zone's fractional bounds are scaled by the parent's full
                        // scroll size and offset by the parent's shifted origin.
                        left = z.left * zoneScroll.scrollWidth * currentScale * getScaleX() + base_x;
                        right = base_x + z.right * zoneScroll.scrollWidth * currentScale * getScaleX();
                        top = z.top * zoneScroll.scrollHeight * currentScale * getScaleY() + base_y;
                        bottom = base_y + z.bottom * zoneScroll.scrollHeight * currentScale * getScaleY();
                    }

                    DebugDraw.drawDebugBounds(canvas, (int) left, (int) top, (int) right, (int) bottom, debugPaint);
                    debugPaint.setColor(Color.WHITE);
                    DebugDraw.drawOutlinedText(canvas,
                            "ID: " + z.id + ", P:" + z.parentId + ", D:" + z.direction.toString(),
                            (int) left,
                            (int) (top + 15),
                            debugPaint);
                }
            }
        }

        @Override
        public void invalidate(Rect dirty) {
            super.invalidate(dirty);
            webViewDirty = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            super.invalidate(l, t, r, b);
            webViewDirty = true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Ignored entirely when interaction is off, content has not loaded or the view is
            // hidden; returning false leaves the gesture to the parent.
            if (!description.isUserInteractionEnabled() || !contentLoaded || getVisibility() != VISIBLE)
                return false;

            // A new gesture drops the cached direction and scroll info, so both are worked out
            // again for it.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downPoint.set(ev.getX(), ev.getY());
                rawDownPoint.set(ev.getRawX(), ev.getRawY());
                lastPoint.set(downPoint);
                lastScrollDirection = null;
                scrollInfoCache.clear();
            }

            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            float deltaX = ev.getX() - downPoint.x, deltaY = ev.getY() - downPoint.y;
            float absDeltaX = Math.abs(deltaX), absDeltaY = Math.abs(deltaY);
            // A move counts as a tap while both offsets from the down point stay under touch slop.
            // Example: slop 16, move (10, 12) is a tap; (10, 20) is not.
            boolean isTap = Math.max(absDeltaX, absDeltaY) < touchSlop;

            if (description == null) {
                return super.onTouchEvent(ev);
            }

            // Non-move events are dropped when this element's well is registered but the topmost
            // well at the touch belongs to another element.
            if (EventWellLayout.getInstance(getContext()).containsWell(getEventWellListener())
                    && EventWellLayout.getInstance(getContext()).findWellAt(ev.getRawX(), ev.getRawY()) != getEventWellListener()
                    && ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
                if (debugTouch)
                    Log.d("WVTouch", "Ignoring event special case 1 (another LE ontop, or webvieweventwell not registered)");
                return false;
            } else if (!description.isCanScroll() && description.isCanScale() && ev.getPointerCount() == 1 && !isTap) {
                return super.onTouchEvent(ev);
            } else if (!description.isCanScale() && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() > 1 && !isTap) {
                if (debugTouch)
                    Log.d("WVTouch", "Ignoring and asking intercept because webview shouldn't handle scales");
                forwardTouchToWell(ev);
                return false;
            } else if (!description.isCanScroll() && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !isTap) {
                if (debugTouch)
                    Log.d("WVTouch", "Ignoring and asking intercept because webview shouldn't handle scrolls");
                forwardTouchToWell(ev);
                return false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !isTap) {
                if (description.getScrollableZones().size() > 0) {
                    // The zone is looked up on the first move and reused for the rest of the
                    // gesture.
                    ScrollableZone.ScrollDirection zone = lastScrollDirection != null ? lastScrollDirection :
                            (lastScrollDirection = findZoneAt(ev.getX(), ev.getY()));

                    if (ScrollableZone.ScrollDirection.NONE.equals(zone)) {
                        // Nothing here, ask interception
                        forwardTouchToWell(ev);
                        return false;
                    } else if (ScrollableZone.ScrollDirection.VERTICAL.equals(zone)) {
                        // Vertical scroll zone, ignore horizontal moves
                        if (absDeltaX - absDeltaY > touchSlop) {
                            // Reached when the move is more horizontal than vertical by over touch
                            // slop, for example slop 16 with a horizontal offset of 50 and a
                            // vertical one of 20.
                            forwardTouchToWell(ev);
                            return false;
                        }
                    } else if (ScrollableZone.ScrollDirection.HORIZONTAL.equals(zone)) {
                        // Horizontal scroll zone, ignore vertical moves
                        if (absDeltaY - absDeltaX > touchSlop) {
                            forwardTouchToWell(ev);
                            return false;
                        }
                    }

                    lastPoint.set(ev.getX(), ev.getY());
                } else if (description.isCanScrollContents()) {
                    // Intercept when the document can't scroll further in the move's direction
                    if ((absDeltaX > absDeltaY && !canScrollHorizontally((int) (lastPoint.x - ev.getX()))) ||
                            (absDeltaY > absDeltaX && !canScrollVertically((int) (lastPoint.y - ev.getY())))) {
                        if (debugTouch)
                            Log.d("WVTouch", "Ignoring and asking intercept because the contents can't scroll anymore");
                        // Example: a finger moving 40 px left of lastPoint checks
                        // canScrollHorizontally(40), whether the content can still scroll further
                        // right.
                        forwardTouchToWell(ev);
                        return false;
                    }
                } else if (afdpAvailable) {
                    // Ratio of view height to content height, used to map the touch into page
                    // coordinates for the afdp query. Example: view 800 and content 1600 give 0.5,
                    // so a touch at y 100 becomes 200.
                    float contentScale = (float) getHeight() / getContentHeight();
                    ScrollableZone.ScrollDirection dir = lastScrollDirection;

                    if (dir == null) {
                        // The answer arrives later through cb_string and fills lastScrollDirection
                        querySubLayoutDirection(ev.getX() / contentScale, ev.getY() / contentScale);
                        if (debugTouch)
                            Log.d("WVTouch", "getSublayotuScrollDirection for " + ev.getX() / contentScale + ", " + ev.getY() / contentScale + " returned " + lastScrollDirection + " (scale at " + contentScale + ")");
                        // This event is neither consumed nor forwarded; later moves use the
                        // direction once it has been set.
                        return false;
                    }

                    // Each side check forwards when the dominant axis moved beyond touch slop
                    // toward a side the sub-layout cannot scroll. Example: deltaX -40, deltaY 5,
                    // slop 16 and left false forwards the gesture.
                    if (absDeltaX > absDeltaY && deltaX < 0 && absDeltaX > touchSlop && !dir.left) {
                        if (debugTouch)
                            Log.d("WVTouch", "Ignoring and asking intercept because can't scroll left, but got x:" + deltaX + ", y: " + deltaY);
                        forwardTouchToWell(ev);
                        return false;
                    }

                    if (absDeltaX > absDeltaY && deltaX > 0 && absDeltaX > touchSlop && !dir.right) {
                        if (debugTouch)
                            Log.d("WVTouch", "Ignoring and asking intercept because can't scroll right, but got x:" + deltaX + ", y: " + deltaY);
                        forwardTouchToWell(ev);
                        return false;
                    }

                    if (absDeltaX < absDeltaY && deltaY < 0 && absDeltaY > touchSlop && !dir.top) {
                        if (debugTouch)
                            Log.d("WVTouch", "Ignoring and asking intercept because can't scroll top, but got x:" + deltaX + ", y: " + deltaY);
                        forwardTouchToWell(ev);
                        return false;
                    }

                    if (absDeltaX < absDeltaY && deltaY > 0 && absDeltaY > touchSlop && !dir.bottom) {
                        if (debugTouch)
                            Log.d("WVTouch", "Ignoring and asking intercept because can't scroll bottom, but got x:" + deltaX + ", y: " + deltaY);
                        forwardTouchToWell(ev);
                        return false;
                    }

                    if (ScrollableZone.ScrollDirection.NONE.equals(dir)) {
                        // Nothing here, ask interception
                        if (debugTouch)
                            Log.d("WVTouch", "Ignoring and asking intercept because scrolldir=NONE");
                        forwardTouchToWell(ev);
                        return false;
                    }

                    // Cleared so the next move asks the page again, unlike the zone branch, which
                    // keeps one direction per gesture.
                    lastScrollDirection = null;

                    lastPoint.set(ev.getX(), ev.getY());
                }
            }

            // Anything not handed off goes to the WebView's own scrolling and zooming.
            return super.onTouchEvent(ev);
        }

        public void searchText(String query) {
            // Highlights all matches asynchronously.
            findAllAsync(query);
        }
    }

    /**
     * Called by page scripts as WebViewJsInterface; view work from these methods is posted to the
     * handler.
     */
    public class JsBridge {
        @JavascriptInterface
        public void JsActionToAndroid(final String action) {
            executeActionFromJs(action);
        }

        @JavascriptInterface
        public void hasAFDP(boolean result) {
            if (debugLogging)
                Log.d("LEWebView", WebLayoutElement.this + " hasAFDP = " + result);
            if (!result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setContentLoaded(true);
                    }
                });
            }

            afdpAvailable = result;
        }

        @JavascriptInterface
        public void passDictValue(final String callbackId, final String value) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    ScriptValueCallback callback;
                    Integer cbId = Integer.valueOf(callbackId);
                    synchronized (pendingCallbacks) {
                        callback = pendingCallbacks.get(cbId);
                    }
                    if (callback != null)
                        callback.onValueRetreived(value);
                    synchronized (pendingCallbacks) {
                        pendingCallbacks.remove(cbId);
                    }
                }
            };

            handler.post(r);
        }

        JsBridge() {
        }
    }

    /**
     * Page-side switches exposed as WebViewOptionsInterface: setScaleFeatureEnabled makes the web
     * view match its parent, setScrollBarEnabled toggles both scrollbars; both run on the handler.
     */
    protected class ScrollOptionsBridge {
        @JavascriptInterface
        public void setScaleFeatureEnabled(final boolean value) {
            Runnable applyScaleFeature = new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        webView.requestLayout();
                    }
                }
            };
            handler.post(applyScaleFeature);
        }

        @JavascriptInterface
        public void setScrollBarEnabled(final boolean value) {
            Runnable applyScrollbars = new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setVerticalScrollBarEnabled(value);
                        webView.setHorizontalScrollBarEnabled(value);
                    }
                }
            };
            handler.post(applyScrollbars);
        }

        ScrollOptionsBridge() {
        }
    }

    // localStorage replacement backed by SharedPreferences, one file per issue
    static class LocalStorageBridge {
        final SharedPreferences preferences;

        /**
         * Preferences file WebViewAFLS_ plus the issue id, private to the app. Each method locks
         * on the preferences object, and writes use apply, so reads in this process see them at
         * once while saving to disk happens later.
         */
        public LocalStorageBridge(Context context, String issueId) {
            preferences = context.getSharedPreferences("WebViewAFLS_" + issueId, Context.MODE_PRIVATE);
        }

        @JavascriptInterface
        public void clear() {
            synchronized (preferences) {
                preferences.edit().clear().apply();
            }
        }

        @JavascriptInterface
        public String getItem(String key) {
            synchronized (preferences) {
                return preferences.getString(key, null);
            }
        }

        /**
         * Returns the key at index in the order of getAll's key set; an index outside 0 to size()
         * - 1 throws.
         */
        @JavascriptInterface
        public String key(int index) {
            synchronized (preferences) {
                return (String) preferences.getAll().keySet().toArray()[index];
            }
        }

        @JavascriptInterface
        public void removeItem(String key) {
            synchronized (preferences) {
                preferences.edit().remove(key).apply();
            }
        }

        @JavascriptInterface
        public void setItem(String key, String value) {
            synchronized (preferences) {
                preferences.edit().putString(key, value).apply();
            }
        }

        @JavascriptInterface
        public int size() {
            synchronized (preferences) {
                return preferences.getAll().size();
            }
        }
    }

    /**
     * Geolocation prompts are answered only inside a ReaderActivity; other contexts leave the
     * callback unanswered.
     */
    public class GeolocationChromeClient extends WebChromeClient {
        public GeolocationChromeClient() {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Context c = getContext();
            if (c instanceof ReaderActivity) {
                ReaderActivity reader = (ReaderActivity) c;

                if (ContextCompat.checkSelfPermission(reader, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    callback.invoke(origin, true, false);

                // When no rationale should be shown, the origin and callback are registered with
                // the activity under a request code before fine location is requested.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(reader,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    int requestCode = reader.registerGeolocationRequest(WebLayoutElement.this, origin, callback);
                    ActivityCompat.requestPermissions(reader,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            requestCode);
                }
            }
        }
    }

    /**
     * Page hooks: local mzDoc.js files get a bundled script appended, load completion triggers
     * helper injection and the afdp probe, non-web links become open-link actions, and scale
     * reports feed the zone mapping.
     */
    public class PageClient extends WebViewClient {
        /**
         * For a file URL containing mzDoc.js, serves the file followed by the bundled
         * motioncomposer/mzDoc.js asset in the charset detected from the file. Any fragment after
         * # is cut before the path is resolved; other URLs or errors return null and load
         * normally.
         */
        private WebResourceResponse interceptLocalScript(String url) {
            if (url.startsWith("file://") && url.contains("mzDoc.js")) {
                try {
                    final int hashIndex = url.indexOf('#');
                    URI fileUri = new URI(url.substring(0, hashIndex <= 0 ? url.length() : hashIndex));
                    String encoding = readFileText(fileUri.getPath());

                    FileInputStream fis = new FileInputStream(fileUri.getPath());
                    InputStream scriptStream = getContext().getAssets().open("motioncomposer/mzDoc.js");

                    // The asset is read as text and re-encoded in the file's charset, so the
                    // joined stream uses one encoding throughout.
                    SequenceInputStream sis = new SequenceInputStream(fis, IOUtils.toInputStream(IOUtils.toString(scriptStream), encoding));
                    WebResourceResponse response = new WebResourceResponse(
                            "text/javascript",
                            encoding,
                            sis
                    );
                    return response;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (debugLogging)
                Log.d("LEWebView", WebLayoutElement.this + " finished loading, checking for AFDPlib.");
            onPageLoaded(view, url);

            if (webView != null) {
                injectScrollHelpers();

                loadingBar.setVisibility(GONE);
                ViewUtils.runJavascript(webView,
                        "if(window.hasOwnProperty('afdp') && typeof afdp.AFDPProtocolCompliant === 'function' && (window.top.afdpIframeDirection.left == true || window.top.afdpIframeDirection.right == true || window.top.afdpIframeDirection.top == true || window.top.afdpIframeDirection.bottom== true) &&" +
                                "((afdp.AFDPProtocolCompliant() == 1 && typeof afdp.getSubLayoutScrollDirection === 'function')" +
                                "|| afdp.AFDPProtocolCompliant() > 1)) WebViewJsInterface.hasAFDP(true); " +

                                "else WebViewJsInterface.hasAFDP(false);");

                // Prefetch the scroll state of the first nested zone only
                for (ScrollableZone z : description.getScrollableZones())
                    if (!TextUtils.isEmpty(z.parentId)) {
                        fetchScrollInfo(z.parentId);
                        break;
                    }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (EngineConfig.debugLogs)
                Log.d("LEWebView", "onReceivedError " + description);
            if (hasLocalFile)
                showSnapshot(true);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (EngineConfig.debugLogs)
                Log.d("LEWebView", "onReceivedHttpError for request \"" + request.toString() + "\" raised error: " + errorResponse.toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base handling cancels the load; this only adds a log line.
            super.onReceivedSslError(view, handler, error);
            if (EngineConfig.debugLogs)
                Log.d("LEWebView", "SSL Error: " + error.toString());
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);

            if (initialScale == -1)
                initialScale = newScale;
            currentScale = newScale;

            if (webView != null)
                webView.invalidate();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse wvr = interceptLocalScript(url);
            if (wvr == null)
                return super.shouldInterceptRequest(view, url);
            else
                return wvr;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:"))
                return false;

            OpenLinkAction action = new OpenLinkAction();
            action.setUrl(url);
            executeAction(action);

            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (EngineConfig.debugLogs)
                Log.d("LEWebView", "onReceivedError for request \"" + request.toString() + "\" raised error: " + error.toString());
        }
    }

    /**
     * Called from onPageFinished before the helpers are injected; empty here, so subclasses can
     * add work at that point.
     */
    protected void onPageLoaded(WebView view, String url) {

    }
}
