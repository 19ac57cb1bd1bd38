/*
 * Shows a SelectableWidget in a web-backed cell view and reports the result to a LoadListener.
 * bind stores the widget and listener, then branches on the widget's layout. A _self widget with a
 * non-empty label is loaded in place; a _blank widget is shown as a cell item built from the
 * widget, and success is reported at once. Any other case reports success straight away.
 * notifyPageLoaded and notifyLoadState forward load outcomes to the listener, which is dropped
 * when the view leaves the window, so later notifications do nothing.
 */
package raldavia;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import app.cellview.CellViewItemListener;
import app.content.LinkTarget;
import app.widget.chain.SelectableWidget;
import app.widget.chain.ToggleWidget;

import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.RaldaViaViewModel;
import com.ralvavan.utils.ServiceLocator;

import java.util.List;

public class RaldaViaView extends com.ralvavan.stitch.presentation.view.cellview.RaldaViaView implements CellViewItemListener<RaldaViaViewModel> {

    /**
     * Fetched from ServiceLocator the first time getWebViewClient runs, then reused.
     */
    public WebClientBase webClient;

    /**
     * Set by bind and cleared on detach; every notify method checks it for null first.
     */
    private LoadListener listener;

    public SelectableWidget widget;

    public RaldaViaView(Context context) {
        super(context);

        setWebClientListener(getWebViewClient());
        setEnableProgressBar(false);
    }

    private WebViewClient getWebViewClient() {

        // The lookup happens once, but attach runs on every call, including the repeat call from
        // bind, so the client is tied to this view each time.
        if (null == webClient) {
            webClient = ServiceLocator.getInstance().getService(WebClientBase.class);
        }
        webClient.attach(this);
        return webClient;
    }

    private CellViewItem<RaldaViaViewModel> buildCellViewItem(SelectableWidget stitchWidgetInterface) {
        boolean isToggle = stitchWidgetInterface instanceof ToggleWidget;

        // Locked widgets and toggles get link type none and others get unknown; the same condition
        // is passed as the view model's boolean flag.
        ItemContent.LinkType linkType = stitchWidgetInterface.isLocked() || isToggle ? ItemContent.LinkType.none : ItemContent.LinkType.unknown;

        List<String> stringList = null;
        // Only toggle widgets pass their tags; other widgets pass a null list.
        if (isToggle) {
            stringList = stitchWidgetInterface.getTags();
        }

        RaldaViaViewModel viewModel = new RaldaViaViewModel(
                linkType,
                null,
                stitchWidgetInterface.getLabel(),
                stitchWidgetInterface.isLocked() || isToggle,
                stringList);

        // Every item built here uses the web media type and the widget's id.
        ItemContent.MediaType mediaType = ItemContent.MediaType.web;

        return new CellViewItem<RaldaViaViewModel>(stitchWidgetInterface.getId(), viewModel,
                mediaType, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the listener cleared, any load callback that arrives after detach is ignored.
        listener = null;
    }

    @Override
    public void onCellViewItem(CellViewItem<RaldaViaViewModel> cellViewItem) {

    }

    public void notifyPageLoaded(String url) {
        if (null != listener) {
            listener.onLoadFinished(true);
        }
    }

    /**
     * A bound _self widget is reported as a failed load; otherwise success is reported, including
     * when no widget is bound.
     */
    public void notifyLoadState() {
        if (null != listener) {
            if (null != widget && LinkTarget._self == widget.getLayout()) {
                listener.onLoadFinished(false);
            } else {
                listener.onLoadFinished(true);
            }
        }
    }

    public void bind(SelectableWidget selectableWidget, LoadListener loadListener) {
        this.widget = selectableWidget;
        this.listener = loadListener;

        // In the _self branch an empty label means nothing loads and the listener is not notified.
        if (null != widget && LinkTarget._self == widget.getLayout()) {

            if (!TextUtils.isEmpty(this.widget.getLabel())) {
                setVisibility(View.VISIBLE);
                setWebClientListener(getWebViewClient());
                loadModel(selectableWidget);
            }
        } else if (null != widget && LinkTarget._blank == widget.getLayout()) {
            setCellViewItem(buildCellViewItem(widget));
            listener.onLoadFinished(true);
        } else {
            // Covers a null widget or any layout other than _self and _blank.
            if (null != listener)
                listener.onLoadFinished(true);
        }
    }

    /**
     * Builds the cell item and binds it whatever the widget's layout.
     */
    public void loadModel(SelectableWidget selectableWidget) {
        bindCellViewItem(buildCellViewItem(selectableWidget));
    }

    public interface LoadListener {
        /**
         * True reports success and false reports failure, as the notify methods and bind pass it.
         */
        void onLoadFinished(boolean success);
    }
}
