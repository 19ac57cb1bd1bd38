/*
 * A video cell that binds itself to a ToggleWidget and reports playback to an optional
 * VideoStateListener. setWidgetVideoBannerInterface either binds a video model built from the
 * widget or hides the view. pausePlayback and startPlayback call the listener after the superclass
 * acts, and detaching clears the listener.
 */
package app.video.cellview;

import android.content.Context;

import app.content.LinkTarget;
import app.videobanner.VideoBannerView;
import app.widget.chain.ToggleWidget;

import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.video.VideoStateListener;
import com.ralvavan.stitch.presentation.view.cellview.VideoPlayerCellView;

/**
 * Video cell view
 * <p/>
 */
public class VideoCellView extends VideoPlayerCellView implements VideoBannerView {

    /**
     * The last widget passed in, stored even when it is null or not bound.
     */
    protected ToggleWidget cellData;

    protected VideoStateListener stateListener;

    /**
     * Unlike startPlayback, every pause is reported, whatever shouldPlay holds.
     */
    @Override
    protected void pausePlayback() {
        super.pausePlayback();
        if (stateListener != null) {
            stateListener.onPause();
        }
    }

    /**
     * The listener is told playback started only when the inherited flag shouldPlay is set.
     */
    @Override
    protected void startPlayback() {
        super.startPlayback();
        if (stateListener != null && shouldPlay) {
            stateListener.onStart();
        }
    }

    /**
     * @param widget data
     */
    @Override
    public void setWidgetVideoBannerInterface(final ToggleWidget widget) {
        this.cellData = widget;
        // A null widget, or one whose layout is not _self, hides the cell and binds nothing.
        if (widget != null && LinkTarget._self == widget.getLayout()) {

            // The model takes the widget's label, tags and its locked, read-only, required and
            // pinned flags; the widget id goes into the CellViewItem below.
            VideoCellViewModel videoCellViewModel = new VideoCellViewModel(ItemContent.LinkType.video, null, widget.getLabel(), widget.getTags(), widget.isLocked(), widget.isReadOnly(), widget.isRequired(), widget.isPinned());

            setPausedByUser(false);

            setHasMediaController(true);

            bindCellViewItem(new CellViewItem<>(widget.getId(), videoCellViewModel, ItemContent.MediaType.video, null));

        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Sets shouldPlay and drops the listener before the superclass detach runs, so later
        // callbacks from pausePlayback or startPlayback never reach a stale listener.
        shouldPlay = true;
        stateListener = null;
        super.onDetachedFromWindow();
    }

    public VideoCellView(Context context) {
        super(context);
    }

    @Override
    public void setVideoStateListener(VideoStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
