/*
 * Displays a header highlight image for a MediaItem, sized and sourced from that item.
 * onFinishInflate must run first, since it finds the image view and sets its gradient and
 * placeholder. updateModel stores the item, sets this view's height from its priority, or a
 * default dimension when the priority is not positive, and sets the image's transition name. Each
 * measure pass with a positive size then loads the background: a cached URL for the first id that
 * has one, plus a full URL built for the measured size, both handed to the image view.
 */
package com.ralvavan.cyneza.view.detailview.generic;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.transition.TransitionHelper;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;

import res.ColorRes;
import resources.DimenRes;
import res.IdRes;

import app.videobanner.ModelBindable;

import java.util.List;

import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import app.model.MediaItem;
import app.cyneza.CyneZaManager;

public class CyneZaHighlightGenericView extends FrameLayout implements ModelBindable<MediaItem> {

    protected MediaItem model;

    protected GradientOverlayDraweeView imageView;

    private ImageServiceInterface imageService;

    public CyneZaHighlightGenericView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected String getBackgroundImageUrl(List<String> backgroundImageIdList) {
        return findCachedImageUrl(backgroundImageIdList, 0, 0);
    }

    protected List<String> getBackgroundImageIdList() {
        // Tags take precedence; thumbnails are used only when the tag list is empty, and getTags
        // must not return null.
        return model.getTags().isEmpty() ? model.getThumbnails() : model.getTags();
    }

    /**
     * Builds one URL for the exact measured size with fill scaling, passing every id in the list
     * at once.
     */
    protected String buildImageUrl(int width, int height, List<String> idList) {
        return getImageService().getUrlProvider().setSize(new Point(width, height))
                .setIds(idList)
                .setScaleType(Kyashu.ScaleType.FILL)
                .getImageUrl(true);
    }

    /**
     * Tries each id in order and returns the first cached URL found, or null when none is cached;
     * getBackgroundImageUrl calls it with a 0 by 0 size.
     */
    protected String findCachedImageUrl(List<String> idList, int width, int height) {
        for (String id : idList) {
            String cacheImageUrl = getImageService().getUrlProvider().setId(id).setSize(new Point(width, height))
                    .getCacheImageUrl();
            if (cacheImageUrl != null) {
                return cacheImageUrl;
            }
        }

        return null;
    }

    @Override
    public void updateModel(MediaItem model) {
        if (model != null) {
            this.model = model;

            // getLayoutParams must be non-null here; a priority of 0 or below falls back to the
            // highlight_default_height dimension.
            getLayoutParams().height = this.model.getPriority() > 0 ? this.model.getPriority() : getResources().getDimensionPixelOffset(DimenRes.highlight_default_height);

            setupTransitions(model.getUrl());
        }
    }

    protected void loadBackgroundImage(int measuredWidth, int measureHeight) {
        if (model != null && imageView != null) {

            List<String> backgroundImageIdList = getBackgroundImageIdList();
            if (backgroundImageIdList != null && !backgroundImageIdList.isEmpty()) {
                String cachedImageUrl = getBackgroundImageUrl(backgroundImageIdList);
                String imageUrl = buildImageUrl(measuredWidth, measureHeight, backgroundImageIdList);
                imageView.setImageUrls(cachedImageUrl, imageUrl);
            }
        }
    }



    public ImageServiceInterface getImageService() {
        if (imageService == null){
            // Looked up once through ServiceLocator and reused afterwards.
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }

        imageView = (GradientOverlayDraweeView) findViewById(IdRes.highlight_image);

        // Overlay gradient: the base color, then the same color with an alpha of 230 and 150
        int color = getContext().getResources().getColor(ColorRes.highlight_overlay_color);

        imageView.setGradientStops(new int[] {
                color,
                AQColorUtils.setColorAlpha(color, (byte) -26),
                AQColorUtils.setColorAlpha(color, (byte) -106) },
                new float[] { 0.f, 0.55f, 1.f });

        imageView.setOverlayAlpha(0);

        imageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(CyneZaManager.getInstance().getTintDrawable(getContext()), ScalingUtils.ScaleType.CENTER_CROP));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure pass with a non-zero size, so both image URLs are rebuilt each
        // time the view is measured.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            loadBackgroundImage(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setupTransitions(String transactionName) {
        // imageView is set in onFinishInflate, so this must be called after inflation.
        imageView.setTransitionName(transactionName);
        TransitionHelper.awaitTransition(imageView);
    }
}
