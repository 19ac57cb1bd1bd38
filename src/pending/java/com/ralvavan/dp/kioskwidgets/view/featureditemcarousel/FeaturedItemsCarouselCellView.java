/*
 * Carousel cell that stacks a background image view and an asynchronously loaded image and, for
 * video items, a black overlay holding a video view. updateModel binds a FeaturedItem: it unhooks
 * the previous item, tears down any earlier video, loads the image from the item's title used as a
 * URL, registers itself as the item's listener and, for video items with a URL, adds the overlay
 * and starts loading the video. When the player is prepared the overlay fades in and the image is
 * hidden. Clicks on the image or overlay go to every registered FeaturedItemClickListener, and
 * attach and detach re-register or clear the item listener.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import view.utils.Pixels;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.viewpager.PagerItemListener;

import resources.DrawableRes;

import app.featured2.FeaturedItemClickListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carousel cell displaying a featured item image, with an optional video overlay.
 */
@Deprecated
public class FeaturedItemsCarouselCellView extends FrameLayout implements View.OnClickListener, //
        PagerItemListener<FeaturedItem>, FeaturedItem.Listener, MediaPlayer.OnPreparedListener
{

    // View && drawing
    protected ImageView backgroundImage;

    /**
     * Loads the item image and routes its clicks to onClick.
     */
    protected AsyncImageView image;

    // Video support
    protected InterfaceVideo videoView;

    /**
     * Black layer hosting the video view; it starts fully transparent and onPrepared fades it in.
     */
    protected LinearLayout videoOverlay;

    /**
     * Centered progress indicator; onPrepared removes it only when it has a parent.
     */
    protected LinearLayout loadingOverlay;

    protected FeaturedItemsCarouselVideoListener videoListener;

    // Datas
    protected FeaturedItem item;

    /**
     * Set when a sized URL could not be built because the cell was unmeasured; onMeasure then
     * binds the item again.
     */
    private boolean pendingUpdate = false;

    /**
     * Spec sizes from the last onMeasure; (0,0) until the first measure pass.
     */
    protected Point measuredSize = new Point(0, 0);

    /**
     * Kept so every updateModel applies it to the image view again.
     */
    protected Drawable defaultImage = null;

    // Callbacks / Listeners
    protected CopyOnWriteArrayList<FeaturedItemClickListener> listeners = new CopyOnWriteArrayList<FeaturedItemClickListener>();

    public FeaturedItemsCarouselCellView(Context context)
    {
        super(context);
        initViews();
    }

    /**
     * Only URLs containing the marker get parameters: in a 320x180 cell a URL ending in "?id=7"
     * gets "&format=png&width=320&height=180" appended; while unmeasured only "&format=png" is
     * added. Other URLs are returned unchanged.
     */
    private String buildImageUrl(String baseUrl, Point cellSize)
    {
        StringBuilder builder = new StringBuilder("");

        builder.append(baseUrl);

        if (baseUrl.contains("kyashu"))
        {
            builder.append("&format=png");

            if (cellSize.x > 0 && cellSize.y > 0)
            {
                builder.append("&width=").append(cellSize.x);
                builder.append("&height=").append(cellSize.y);
            }
            else
            {
                // Size not measured yet: rebuild the URL after the next measure pass
                pendingUpdate = true;
            }
        }

        return builder.toString();
    }

    private void notifyVideoChanged()
    {
        // Read into a local so the null check and the call use the same listener even if
        // setVideoListener runs in between.
        FeaturedItemsCarouselVideoListener listener = videoListener;
        if (listener != null)
        {
            listener.onVideoChanged(this, videoView);
        }
    }

    private void setVideoPath(String path)
    {
        videoView.setVideoPath(path);
        videoView.getView().requestFocus();
        notifyVideoChanged();
    }

    private void setVideoURL(String url)
    {
        // Hands the parsed URI to the video view, gives the view focus, then tells the video
        // listener; videoView must be non-null.
        Uri uri = Uri.parse(url);
        videoView.setVideoURI(uri);
        videoView.getView().requestFocus();
        notifyVideoChanged();
    }

    protected void initViews()
    {
        // Background image View
        backgroundImage = new ImageView(getContext());
        backgroundImage.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Async image view
        image = new AsyncImageView(getContext());
        image.setEnableFitBottom(false);
        image.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(this);

        // Video overlay
        videoOverlay = new LinearLayout(getContext());
        videoOverlay.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoOverlay.setGravity(Gravity.CENTER);
        videoOverlay.setBackgroundColor(Color.BLACK);
        // Starts invisible so the black background does not cover the image before the video is
        // ready.
        videoOverlay.setAlpha(0f);

        // Loading overlay
        loadingOverlay = new LinearLayout(getContext());
        loadingOverlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        loadingOverlay.setGravity(Gravity.CENTER);

        LinearLayout loadingIndicatorBackground = new LinearLayout(getContext());
        // The indicator's square background is 60 by 60 after Pixels.toPixels conversion and is
        // drawn at 0.85 alpha.
        loadingIndicatorBackground.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(60), Pixels.toPixels(60)));
        loadingIndicatorBackground.setGravity(Gravity.CENTER);
        loadingIndicatorBackground.setBackgroundResource(DrawableRes.loading_indicator_background);
        loadingIndicatorBackground.setAlpha(0.85f);

        ProgressBar loadingIndicator = new ProgressBar(getContext());
        loadingIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        loadingIndicatorBackground.addView(loadingIndicator);

        loadingOverlay.addView(loadingIndicatorBackground);

        // Only the background and image are added here; the video overlay is added per item in
        // updateModel.
        addView(backgroundImage);
        addView(image);
    }

    @Override
    public void updateModel(FeaturedItem model)
    {

        // Unregister callbacks to prevent duplicate
        if (item != null)
        {
            item.setListener(null);
        }
        // A null model leaves the cell with no item, so clicks are ignored and no listener is
        // registered.
        item = model;

        // Visibility and alpha are reset because onPrepared hides the image for an earlier video
        // item.
        image.setVisibility(View.VISIBLE);
        image.setAlpha(1f);
        if (defaultImage != null)
        {
            image.setDefaultImageDrawable(defaultImage);
        }

        // Stop and drop the previous item's video, so the overlay is removed below and a video
        // item gets a new video view
        if (videoView != null)
        {
            videoView.stopPlayback();
            videoOverlay.removeView(videoView.getView());
            videoView = null;
        }

        // Remove the video overlay when no video is attached
        if (videoView == null && videoOverlay != null && videoOverlay.getParent() != null)
        {
            // videoView is always null after the block above, so this removes the overlay whenever
            // it is still attached to the cell.
            removeView(videoOverlay);
        }

        if (model != null)
        {
            String imageTitle = model.getTitle();
            if (!TextUtils.isEmpty(imageTitle))
            {
                imageTitle = buildImageUrl(imageTitle, measuredSize);
                String[] arrayStr = imageTitle.split("/");
                // The last path segment, including any appended parameters, is used as the image
                // name: for ".../a/pic.png&format=png" that is "pic.png&format=png".
                String imageName = arrayStr[arrayStr.length - 1];
                image.setUrl(imageTitle, imageName);
            }

            // Registering event listener
            item.setListener(this);

            if (model.getAction() == FeaturedItem.FeaturedItemAction.custom)
            {
                // Only the cell's own click listener is cleared; the image keeps the one set in
                // initViews.
                setOnClickListener(null);
            }

            // Video stuff
            if (model.getKind() == FeaturedItem.FeaturedItemKind.video && model.getUrl() != null)
            {
                // Makes the video view and adds the overlay only when no video view exists, so
                // addView is never called twice for it.
                if (videoOverlay.getParent() == null && videoView == null)
                {
                    videoView = VideoFactory.getAndroidVideoView(getContext());
                    videoView.setOnPreparedListener(this);
                    videoOverlay.addView(videoView.getView());
                    videoOverlay.setAlpha(0f);
                    addView(videoOverlay);
                }
                // Loading starts here; onPrepared runs once the player is ready.
                setVideoURL(model.getUrl());

                image.setOnClickListener(this);
                videoOverlay.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Registers again after a reattach, since onDetachedFromWindow cleared the listener.
        super.onAttachedToWindow();
        if (item != null)
        {
            item.setListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (item != null)
        {
            // Each listener gets this cell, the bound item and false; iterating the copy-on-write
            // list lets a listener change the list during the call.
            for (FeaturedItemClickListener listener : listeners)
            {
                listener.onItemClicked(this, item, false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (item != null)
        {
            item.setListener(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes rather than the measured dimensions, so an UNSPECIFIED spec can
        // report 0 and keep the URL unsized.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        measuredSize = new Point(measuredWidth, measuredHeight);

        // Rebinding runs the whole updateModel again, which also tears down and recreates the
        // video view for video items; if the size is still 0 the flag is set again for the next
        // pass.
        if (pendingUpdate)
        {
            pendingUpdate = false;
            updateModel(item);
        }
    }

    // MediaPlayer.OnPreparedListener implementation

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Ignored when the video was torn down before the player got ready.
        if (videoView != null)
        {
            if (loadingOverlay.getParent() != null)
            {
                removeView(loadingOverlay);
            }

            videoOverlay.setAlpha(0f);
            // Fades the overlay in over 500 ms; the image is hidden only when the fade ends or is
            // cancelled, so it stays visible until the overlay covers it.
            videoOverlay.animate().alpha(1f).setDuration(500).setListener(new Animator.AnimatorListener()
            {

                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    image.setAlpha(0f);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    // A cancelled fade jumps straight to the end state.
                    image.setAlpha(0f);
                    videoOverlay.setAlpha(1f);
                }
            });

            // Playback starts at once, alongside the fade.
            videoView.start();
        }
    }

    /**
     * Sets the carousel listeners.
     * 
     * @param listeners
     *            the new carousel listeners
     */
    public void setCarouselListener(List<FeaturedItemClickListener> listeners)
    {
        // Replaces the whole listener set with the contents of the given list.
        this.listeners.clear();
        this.listeners.addAll(listeners);
    }

    /**
     * Sets the default image resource for the loading state.
     * @param image the default image resource to set
     */
    public void setDefaultImageResource(Drawable image)
    {
        defaultImage = image;
        // Applied now as well, and again on every updateModel.
        this.image.setDefaultImageDrawable(defaultImage);
    }
    
    public FeaturedItem getFeaturedItem()
    {
        return item;
    }

    public void setVideoListener(FeaturedItemsCarouselVideoListener videoListener)
    {
        // Told each time the cell sets a new video source.
        this.videoListener = videoListener;
    }
}
