/*
 * Renders styled text to a bitmap off screen: it creates a WebView, loads the page from
 * HtmlBuilder at a given size, and when the page script calls back through JsBridge it draws the
 * WebView onto a bitmap and hands that bitmap to every SnapshotListener. WebView creation, loading
 * and capture are all posted to one handler, so they run one at a time in the order they were
 * posted.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.CopyOnWriteArrayList;

public class SnapshotRenderer {
    private Handler handler = SafeHandler.getInstance().createHandler();
    private WebView webView;
    private Bitmap bitmap;

    private CopyOnWriteArrayList<SnapshotListener> listeners = new CopyOnWriteArrayList<>();
    private JsBridge jsBridge = new JsBridge();
    private int width;
    private int height;
    private boolean pending = false;

    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SnapshotRenderer(final Context context) {
        // The bridge callback arrives on the WebView's JavaScript thread; capture only posts work,
        // so the drawing itself still runs on the handler.
        jsBridge.addListener(new JsBridge.MutationListener() {
            @Override
            public void onMutated() {
                SnapshotRenderer.this.capture();
            }
        });

        this.handler.post(new Runnable() {
            public void run() {
                try {
                    webView = new WebView(context) {{
                        setWebChromeClient(new WebChromeClient());
                        // Lay the page out at the desired size
                        getSettings().setLoadWithOverviewMode(true);
                        getSettings().setUseWideViewPort(true);
                        // JS is needed for the mutation callback
                        getSettings().setJavaScriptEnabled(true);
                        getSettings().setDefaultTextEncodingName("UTF-8");
                        setInitialScale(1);
                        // Registers the bridge under the name the page script calls,
                        // window.JsInterface.
                        addJavascriptInterface(jsBridge, "JsInterface");
                    }};
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

    private void resize(int width, int height)
    {
        // The background is reset to transparent on every load, so areas the page does not paint
        // stay clear in the bitmap.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Layout is redone only when the size changes; the view is not added to any layout here,
        // so this explicit layout call is what gives it dimensions to draw.
        if (width != this.width || height != this.height)
        {
            this.width = width;
            this.height = height;
            // Tell it to layout with new size so it can be drawn to bitmap
            webView.layout(0, 0, width, height);
        }
    }

    protected void notifyListeners(Bitmap bitmap) {
        if (listeners != null)
            for (SnapshotListener listener : listeners)
                listener.onSnapshot(bitmap);
    }

    public void loadContent(final int width, final int height, final String text, final TextStyle style) {
        this.handler.post(new Runnable() {
            public void run() {
                // Resizing runs before loading, so the WebView already has the target size when
                // the page lays out.
                resize(width, height);
                webView.loadDataWithBaseURL(null, HtmlBuilder.buildHtml(text, width, height, style), "text/html", "UTF-8", null);
            }
        });
    }

    public void addListener(SnapshotListener listener) {
        listeners.add(listener);
    }

    public void capture() {
        this.handler.post(new Runnable() {
            public void run() {
                try {
                    // Reuses the previous bitmap, cleared to transparent, when its size still
                    // matches, and otherwise allocates a new ARGB_8888 one; listeners may
                    // therefore get the same object on later captures and must copy it to keep a
                    // snapshot.
                    if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height)
                        bitmap.eraseColor(Color.TRANSPARENT);
                    else
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Render the web page layout to our bitmap
                    webView.draw(canvas);
                    // Send the resulting bitmap to the listeners
                    notifyListeners(bitmap);
                    pending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
