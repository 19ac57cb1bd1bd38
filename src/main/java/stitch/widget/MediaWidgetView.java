/*
 * Adds media to the cover widget view for video and web widget models. Each updateModel runs the
 * base update, then updateWebOverlay and updateVideo. Those two create and add their child views
 * only the first time a model needs them, and afterwards only rebind or hide them. A visible video
 * with _self layout plays in an inline video view, and one with _blank layout is bound to a
 * separate cell view. Web and hidden video models get a web overlay that stays hidden unless its
 * load fails. For hidden video, the first touch-down notifies the video service.
 */
package stitch.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.stitch.presentation.view.bannerview.generic.media.video.VideoStateListener;
import com.ralvavan.stitch.presentation.view.cellview.CellViewBase;
import com.ralvavan.utils.ServiceLocator;

import app.content.ItemType;
import app.content.LinkTarget;
import request.StoreModelRequestManager;
import app.builder.VideoRequest;
import app.video.cellview.VideoCellView;
import app.videobanner.VideoBannerView;
import app.widget.chain.ConfigurableWidget;
import app.widget.chain.SelectableWidget;
import app.widget.chain.ToggleWidget;
import app.widget.chain.WidgetHandler;
import app.widget.video.VideoBannerCellView;
import raldavia.RaldaViaView;
import widget.CoverWidgetView;

public class MediaWidgetView<T extends ConfigurableWidget> extends CoverWidgetView<T> {

    protected RaldaViaView webOverlay;

    /**
     * Comes from the service locator, or is a new VideoCellView when none is registered. It is
     * cast to ViewGroup everywhere and to CellViewBase on scroll, so a registered implementation
     * must be both.
     */
    protected VideoBannerView videoView;

    protected VideoBannerCellView blankView;

    /**
     * Keeps startVideoIfNeeded to one notification; clearing it on detach lets a re-attached view
     * notify again.
     */
    private boolean videoStarted = false;

    public MediaWidgetView(Context context, WidgetHandler handler) {
        super(context, handler);
    }

    /**
     * On every scroll, a video view that already has children is paused with pause2 and played
     * again. One with no children yet has its current cell item bound to it again through
     * CellViewBase.
     */
    @Override
    public void onParentScrolled(int parallaxLeft, int parallaxWidth, int parallaxOffset) {
        super.onParentScrolled(parallaxLeft, parallaxWidth, parallaxOffset);
        if (videoView != null) {
            if (((ViewGroup) videoView).getChildCount() > 0) {
                videoView.pause2();
                videoView.play();
            } else {
                ((CellViewBase) videoView).bindCellViewItem(videoView.getCellViewItem());
            }
        }
    }

    /**
     * Only a checked ToggleWidget model takes its height from the content aspect ratio, in int
     * math: screen width × content height / content width. For example, width 1080 with 1600×900
     * content gives 1080*900/1600 = 607. A zero content width gives height 0 instead of dividing
     * by zero. Every other model keeps the base height.
     */
    @Override
    protected void applyModelHeight() {
        if (model != null && model instanceof ToggleWidget && ((ToggleWidget) model).isChecked()) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams;
            if (getLayoutParams() != null) {
                layoutParams = getLayoutParams();
            } else {
                // Uses new MATCH_PARENT frame params when none are set yet; only their height is
                // then replaced.
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layoutParams.height = ((ConfigurableWidget) model).getContent().getWidth() == 0 ? 0 : width * ((ConfigurableWidget) model).getContent().getHeight() / ((ConfigurableWidget) model).getContent().getWidth();
            setLayoutParams(layoutParams);
        } else {
            super.applyModelHeight();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        videoStarted = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a touch-down may start the video; every event still goes to the base class, which
        // decides interception.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startVideoIfNeeded((ConfigurableWidget) model);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void updateModel(T model) {
        super.updateModel(model);

        updateWebOverlay(model);

        updateVideo(model);
    }

    private void updateVideo(T model) {
        // Has three cases: a visible video with _self layout uses the inline view, a visible video
        // with _blank layout uses the blank cell view, and anything else hides the views. The
        // ToggleWidget casts run only after the type check has matched video.
        if (model.getType() == ItemType.video && !((ToggleWidget) model).isHidden() && model.getLayout() == LinkTarget._self) {
            if (videoView == null) {
                // The default VideoCellView is constructed before the call even when a registered
                // view is returned.
                videoView = ServiceLocator.getInstance().getServiceOrDefault(VideoBannerView.class, new VideoCellView(getContext()));
                addView((ViewGroup) videoView);
            }
            // The listener reads the model field when it fires, not the model passed here.
            videoView.setVideoStateListener(createVideoStateListener());
            ((ViewGroup) videoView).setVisibility(VISIBLE);
            ToggleWidget toggleWidget = (ToggleWidget) model;
            if (toggleWidget.isReadOnly()) {
                setVideoViewVisible(true);
            }
            videoView.setWidgetVideoBannerInterface(toggleWidget);
        } else if (model.getType() == ItemType.video && !((ToggleWidget) model).isHidden() && model.getLayout() == LinkTarget._blank) {
            // Taken from the service locator without a default and added once; later _blank models
            // only rebind it.
            if (blankView == null) {
                blankView = ServiceLocator.getInstance().getService(VideoBannerCellView.class);
                addView(blankView);
            }
            blankView.bind((ToggleWidget) model);
        } else {
            if (blankView != null) {
                blankView.bind(null);
                blankView.setVisibility(INVISIBLE);
            } else if (videoView != null) {
                videoView.setWidgetVideoBannerInterface(null);
                ((ViewGroup) videoView).setVisibility(INVISIBLE);
            }
        }
    }

    private void updateWebOverlay(T model) {
        if (model.getType() == ItemType.web || (model.getType() == ItemType.video && ((ToggleWidget) model).isHidden())) {
            if (webOverlay == null) {
                webOverlay = new RaldaViaView(getContext());
                webOverlay.setVisibility(INVISIBLE);
                addView(webOverlay);
            }
            webOverlay.bind((SelectableWidget) model, new RaldaViaView.LoadListener() {

                @Override
                public void onLoadFinished(boolean success) {
                    // On success the overlay stays hidden and the cover images load. On failure
                    // the overlay is shown and both images are hidden.
                    if (success) {
                        webOverlay.setVisibility(INVISIBLE);
                        loadImages();
                    } else {
                        webOverlay.setVisibility(VISIBLE);
                        mainImage.setVisibility(INVISIBLE);
                        overlayImage.setVisibility(INVISIBLE);
                    }
                }
            });
        } else {
            if (webOverlay != null) {
                webOverlay.setVisibility(INVISIBLE);
            }
        }
    }

    public void setVideoViewVisible(boolean visible) {
        if (videoView != null) {
            videoView.setViewVisible(visible);
        }
    }

    protected void startVideoIfNeeded(ConfigurableWidget model) {
        if (model != null && model.getType() == ItemType.video && ((ToggleWidget) model).isHidden()) {
            if (!videoStarted) {
                videoStarted = true;
                notifyVideoService(model);
            }
        }
    }

    private VideoStateListener createVideoStateListener() {
        return new VideoStateListener() {

            @Override
            public void onStart() {
                // Unlike startVideoIfNeeded, this is not gated by videoStarted, so each start of
                // inline video notifies.
                MediaWidgetView.this.notifyVideoService((ConfigurableWidget) model);
            }

            @Override
            public void onPause() {
            }
        };
    }

    /**
     * Sends a request with an empty url, the model label, the model id as target and priority 8
     * through the store request manager. Nothing is sent when no VideoRequest is registered.
     */
    private void notifyVideoService(ConfigurableWidget model) {
        if (model.getType() == ItemType.video) {
            StoreModelRequestManager storeModelRequestManager = ServiceLocator.getInstance().getService(StoreModelRequestManager.class);
            VideoRequest videoRequest = ServiceLocator.getInstance().getService(VideoRequest.class);
            if (videoRequest != null) {
                videoRequest.setUrl("").setLabel(model.getLabel()).setTarget(model.getId()).setPriority(8);
                storeModelRequestManager.handleRequest(videoRequest);
            }
        }
    }
}
