/*
 * Draws a translucent dark layer over a reader page, with a centred progress spinner or an error
 * icon while the page's resources load, and clears itself once they are ready. bindPage picks one
 * of three states from the page's load tracker and subscribes to its property changes. While
 * resources are missing it follows resource progress and availability; once they exist it follows
 * the count of loaded elements. A connectivity listener, active only while the view is attached,
 * switches between spinner and error icon as the network comes and goes.
 */
package overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus.PageProperty;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.widgets.spinner.CycleProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.reader.stats.ResourceIds;

import view.utils.Pixels;

@SuppressLint("ViewConstructor")
public class PageLoadingView extends FrameLayout {

    private Page page;

    private CycleProgressBar progressBar;

    private ImageView errorIcon;

    /**
     * Switches the spinner from indeterminate to determinate on the first progress event and shows
     * the reported value. The event's new value must be an Integer.
     */
    PropertyChangeListener progressListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            int value = (Integer) event.getNewValue();
            progressBar.setIndeterminateEnabled(false);
            progressBar.setProgress(value);

        }
    };

    /**
     * Hides the overlay once more than 80% of the page's elements have loaded, then unsubscribes
     * itself. For example, with 10 elements, 9 loaded gives 0.9 and hides, while 8 gives exactly
     * 0.8 and does not.
     */
    PropertyChangeListener nbleLoadedListener = new PropertyChangeListener() {

        @SuppressLint("NewApi")
        @Override
        public void propertyChange(PropertyChangeEvent event) {

            final int loaded = (Integer) event.getNewValue();
            final float nbleLoaded = loaded / (page.getElements().size() * 1.0f);
            if (nbleLoaded > 0.8) {
                hide();
                page.getLoadTracker().removeListener(this);
            }

        }
    };

    /**
     * When resources become available the overlay is cleared; otherwise updateVisibility decides
     * between spinner and error icon.
     */
    PropertyChangeListener availableListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            boolean available = (Boolean) event.getNewValue();
            if (available) {
                hide();
            } else {
                updateVisibility();
            }

        }
    };

    /**
     * bindPage posts this with a delay, so the overlay is cleared after the section's render limit
     * even if the loaded-elements threshold is never reached.
     */
    protected Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * When false, a page that already has resources is bound straight to the hidden state instead
     * of showing the spinner.
     */
    private boolean showOnLoad = true;

    private ConnectivityListener.OnConnectivityChangedListener connectivityListener = new ConnectivityListener.OnConnectivityChangedListener() {

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // Ignored until a page is bound. A page that already has resources needs no overlay,
            // whatever the network state.
            if (page != null) {
                if (!page.getLoadTracker().hasResources()) {
                    updateVisibility();
                } else {
                    hide();
                }
            }
        }
    };

    public PageLoadingView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.argb(100, 0, 0, 0));
        progressBar = new CycleProgressBar(getContext());
        progressBar.setLayoutParams(new LayoutParams(Pixels.toPixels(45), Pixels.toPixels(45), Gravity.CENTER));
        errorIcon = new ImageView(getContext());
        errorIcon.setLayoutParams(new LayoutParams(Pixels.toPixels(45), Pixels.toPixels(45), Gravity.CENTER));
        errorIcon.setVisibility(GONE);
        errorIcon.setImageResource(ResourceIds.loadingErrorIcon);
        addView(progressBar);
        addView(errorIcon);
    }

    @SuppressLint("NewApi")
    private void hide() {
        progressBar.setVisibility(GONE);
        errorIcon.setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @SuppressLint("NewApi")
    private void updateVisibility() {

        // The error icon is shown only when there is no usable network and the bound page still
        // lacks its resources; every other case shows the spinner. The dark background is restored
        // each time because hide sets it transparent.
        if (isNetworkAvailable()) {
            progressBar.setVisibility(VISIBLE);
            errorIcon.setVisibility(GONE);
        } else if (page != null && !page.getLoadTracker().hasResources()) {
            progressBar.setVisibility(GONE);
            errorIcon.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(VISIBLE);
            errorIcon.setVisibility(GONE);
        }

        setBackgroundColor(Color.argb(100, 0, 0, 0));
    }

    /**
     * Which listener set is added depends on hasResources at call time. unregisterListeners makes
     * the same choice, so both must see the same state to remove what was added.
     */
    public void registerListeners() {
        if (page != null && page.getLoadTracker() != null) {
            if (!page.getLoadTracker().hasResources()) {
                page.getLoadTracker().addListener(PageProperty.RESOURCESPROGRESS.toString(), progressListener);
                page.getLoadTracker().addListener(PageProperty.RESOURCESAVAILABLE.toString(), availableListener);
            } else {
                page.getLoadTracker().addListener(PageProperty.NBLELOADED.toString(), nbleLoadedListener);
            }
        }
    }

    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setIndeterminateEnabled(true);
        }
    }

    public void unregisterListeners() {
        if (page != null && page.getLoadTracker() != null) {
            if (!page.getLoadTracker().hasResources()) {
                page.getLoadTracker().removeListener(PageProperty.RESOURCESPROGRESS.toString(), progressListener);
                page.getLoadTracker().removeListener(PageProperty.RESOURCESAVAILABLE.toString(), availableListener);
            } else {
                page.getLoadTracker().removeListener(PageProperty.NBLELOADED.toString(), nbleLoadedListener);
            }
        }
    }

    public void bindPage(Page pageModel) {
        this.page = pageModel;

        // A page without resources restores any partial progress, picks spinner or error icon, and
        // follows progress and availability.
        if (pageModel != null && !pageModel.getLoadTracker().hasResources()) {
            if (page.getLoadTracker().getResourceProgress() > 0) {
                progressBar.setIndeterminateEnabled(false);
                progressBar.setProgress(page.getLoadTracker().getResourceProgress());
            }
            updateVisibility();

            registerListeners();
        } else if (page != null && page.getLoadTracker().hasResources() && showOnLoad) {
            // A page with resources and elements shows a fresh indeterminate spinner, replaces any
            // pending hide with one after the render limit, and follows the loaded-elements count.
            // With no elements, the spinner is simply hidden.
            if (page.getElements().size() > 0) {
                resetProgress();
                updateVisibility();
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, page.getSectionModel().getRenderLimit());
                registerListeners();
            } else {
                progressBar.setVisibility(GONE);
            }
        } else {
            hide();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ConnectivityListener.addOnConnectivityChangedListener(connectivityListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ConnectivityListener.removeOnConnectivityChangedListener(connectivityListener);
    }

    /**
     * A null model is ignored. Old listeners are removed before bindPage replaces the page, since
     * unregisterListeners works on the page field.
     */
    public void setModel(Page pageModel) {
        if (pageModel != null) {
            resetProgress();
            unregisterListeners();

            bindPage(pageModel);
        }
    }

    public PageLoadingView(Context context, boolean showOnLoad) {
        super(context);
        this.showOnLoad = showOnLoad;
        initViews();
    }

    public void removeIndeterminate() {
        progressBar.removeIndeterminateState();
    }
}
