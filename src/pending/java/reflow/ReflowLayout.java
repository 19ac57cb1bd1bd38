/*
 * Hosts the reader bridge's single WebView in a full-size white frame and acts as a SyncListener
 * for the bridge. Construction registers with the bridge and moves the WebView here from any
 * earlier parent, hidden until setWebViewVisible shows it. Link taps reported through
 * onItemStarted become onLinkTapped calls carrying the screen point of the last touch. An article
 * finished after a native goTo jump becomes a location change on the reader's event bus.
 */
package reflow;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationConverter;
import com.ralvavan.dp.reader.sdk.ReaderDocumentService;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

import java.util.ArrayList;
import java.util.List;

import app.http.SyncListener;
import app.reader.stats.AnimRes;

/**
 * Custom layout capable of managing one or several ReflowNext Articles.
 * <p>
 * You <b>must</b> call {@link #release()} before disposing this view in order to free all the associated resources.
 */

public class ReflowLayout extends FrameLayout implements SyncListener {

    public interface Listener {
        void onLinkTapped(String linkID, Point point, boolean plugin);
    }

    private List<Listener> listeners = new ArrayList<>();
    private WebView webView;
    /**
     * Position of the latest ACTION_DOWN, in WebView coordinates, used to place reported link
     * taps.
     */
    private int touchX;
    private int touchY;

    /**
     * ReaderWebBridge.initialize must have run before construction, since both the registration
     * and init read the shared instance.
     */
    public ReflowLayout(@NonNull Context context) {
        super(context);

        registerWithService();
        init();
    }

    private void init() {
        LayoutTransition transition = new LayoutTransition();
        setLayoutTransition(transition);

        setBackgroundColor(Color.WHITE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webView = ReaderWebBridge.getInstance().getWebView();
        // A view can have only one parent, so the shared WebView is taken out of any layout that
        // held it before addView below.
        detachWebView();
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWebViewVisible(false, false);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                }
                // Returning false lets the WebView still handle the touch; the listener only
                // records where it happened.
                return false;
            }
        });
        addView(webView);
    }

    /**
     * Converts the last touch to screen coordinates. With the WebView at (0, 200) on screen and a
     * touch at (50, 30), listeners get (50, 230). The plugin flag is always true here.
     */
    @Override
    public void onItemStarted(String id) {
        if (this.listeners != null) {
            int[] localLocation = new int[2];
            this.webView.getLocationOnScreen(localLocation);

            Point point = new Point(localLocation[0] + touchX, localLocation[1] + touchY);
            for (Listener listener : listeners) {
                listener.onLinkTapped(id, point, true);
            }
        }
    }

    /**
     * Acts only when the finished article follows a goTo jump. The id is looked up in the document
     * tree, and if it is found, one location built from the current document id and the item's
     * title goes to the event bus. Unknown ids send nothing.
     */
    @Override
    public void onItemFinished(String id, boolean pending) {
        if (pending) {
            ReaderActivity activity = ((ReaderActivity) getContext());
            EventBusServiceImpl eventBus = ((EventBusServiceImpl) activity.getService(6));

            ReaderDocumentService documentService = (ReaderDocumentService) activity.getService(3);
            List<ReaderDocumentService.DocumentItem> items = documentService.getRootItems();
            ReaderDocumentService.DocumentItem item = findItemById(items, id);

            if (item != null && eventBus != null) {
                List<Location> list = new ArrayList<>();
                list.add(LocationConverter.fromReaderLocation(new ArticleLocation(((ReaderActivity) getContext()).getCurrentDescription().getDocumentId(), item.getTitle())));
                eventBus.onLocationChanged(list);
            }
        }
    }

    /**
     * Depth-first search in pre-order: each item is compared before its children, and the first
     * match wins. A null list ends that branch, and id must not be null.
     */
    private ReaderDocumentService.DocumentItem findItemById(List<ReaderDocumentService.DocumentItem> context, String id) {
        if (context == null) {
            return null;
        }

        for (ReaderDocumentService.DocumentItem item : context) {
            if (id.equals(item.getId())) {
                return item;
            }

            ReaderDocumentService.DocumentItem res = findItemById(item.getChildren(), id);
            if (res != null) {
                return res;
            }
        }

        return null;
    }

    @Override
    public void onItemFailed(String id) {
        // Nothing to do
    }

    @Override
    public void onItemSkipped(String id) {
        // Nothing to do
    }

    @Override
    public void onCancelled() {
        // Nothing to do
    }

    /**
     * Adds a listener to track the events on this component.
     *
     * @param listener The listener to add.
     */
    public synchronized void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only detaches the WebView and drops listeners. The WebView itself is destroyed by
     * ReaderWebBridge.destroy, not here.
     */
    public void release() {
        detachWebView();

        if (ReaderWebBridge.getInstance() != null) {
            ReaderWebBridge.getInstance().removeListener(this);
        }

        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Manage visibility of webView component, token it in parameters.
     *
     * @param visible If {@code true} the component is make visible, overwise it's visibility is set to {@code INVISIBLE}.
     * @param animate {@code true} if the component visibility need to be animated, {@code false} overwise.
     */
    public void setWebViewVisible(boolean visible, boolean animate) {
        if (webView != null) {
            // With animation, fade-in first forces VISIBLE, while fade-out only runs the animation
            // and leaves visibility unchanged; setFillAfter keeps the end state once the animation
            // ends. Without animation it only switches between VISIBLE and INVISIBLE.
            if (animate) {
                Animation animation = null;

                if (visible && (webView.getAlpha() != 1 || webView.getVisibility() != VISIBLE)) {
                    webView.setVisibility(VISIBLE);
                    animation = AnimationUtils.loadAnimation(getContext(), AnimRes.fadeIn);
                }

                if (!visible && webView.getAlpha() != 0) {
                    animation = AnimationUtils.loadAnimation(getContext(), AnimRes.fadeOut);
                }

                if (animation != null) {
                    animation.setFillAfter(true);
                    webView.startAnimation(animation);
                }
            } else {
                if (visible && webView.getVisibility() != VISIBLE) {
                    webView.setVisibility(VISIBLE);
                }

                if (!visible && webView.getVisibility() != INVISIBLE) {
                    webView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Add this component as listener of the {@link ReaderWebBridge} maned by the service.
     */
    private void registerWithService() {
        ReaderWebBridge.getInstance().addListener(this);
    }

    /**
     * Needed before this layout adds the shared view and again when it lets the view go, since the
     * view can belong to only one parent at a time.
     */
    private void detachWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
        }
    }
}
