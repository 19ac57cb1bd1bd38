/*
 * A navigation tile for a category that stacks a gradient-bordered image view behind the inflated
 * title and action button. onFinishInflate finds the children, tints the button and builds and
 * inserts the background. The first onMeasure that finds a category and background images enabled
 * asks the image service for a header cover sized to the measured dimensions. The requested flag
 * limits that request to one per view instance.
 */
package com.ralvavan.cyneza.view.navigation.category;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import res.ColorRes;
import res.IdRes;


public class CategoryNavigationItemView extends FrameLayout {

    protected ImageButton actionButton;

    protected TextView titleView;

    protected GradientOverlayDraweeView backgroundDraweeView;

    protected Category category;

    protected boolean enableBackgroundImage = false;
    protected boolean requested;

    private ImageServiceInterface imageService;

    public CategoryNavigationItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Empty hook that subclasses override to attach a transition name; calling it on this class
     * has no effect.
     */
    public void setupTransitions(String transitionName) {
        //To override in child
    }

    private void initBackground() {
        backgroundDraweeView = new GradientOverlayDraweeView(getContext());

        int colorFrom = getContext().getResources().getColor(ColorRes.navigation_item_gradient);
        // Both later stops are computed from colorFrom through AQColorUtils, so the three stops
        // share one base color and differ only by the alpha argument passed.
        int colorTo = AQColorUtils.setColorAlpha(colorFrom, (byte) -26);
        int colorTo2 = AQColorUtils.setColorAlpha(colorFrom, (byte) -106);
        backgroundDraweeView.setGradientStops(new int[]{colorFrom, colorTo, colorTo2},
                new float[]{0.0f, 0.55F, 1.0f});
        backgroundDraweeView.setOnBorders(12);
        backgroundDraweeView.setBorderColor(getResources().getColor(ColorRes.navigation_item_border));
        backgroundDraweeView.setRelativeBorders(false);

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // Fades loaded images in over 300 ms and center-crops them, so the cover fills the tile
        // without distortion.
        backgroundDraweeView.setHierarchy(builder
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build()
        );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        backgroundDraweeView.setLayoutParams(params);
        // Clears this layout's own background so only the drawee's gradient and image show.
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void loadBackgroundImage(int width, int height) {
        // A dimension that is zero or negative becomes MATCH_PARENT (-1), so a view measured 0
        // tall asks for a Point(width, -1).
        if (height <= 0) {
            height = LayoutParams.MATCH_PARENT;
        }
        if (width <= 0) {
            width = LayoutParams.MATCH_PARENT;
        }
        Point point = new Point(width, height);
        if (hasHeaderImages()) {
            // The URL provider is configured with the category's header image ids, the requested
            // size and FILL scaling, then yields a cached and a requested URL.
            CoverUrl coverUrl = getImageService().getUrlProvider()
                    .setIds(category.getHeaderImagesIds())
                    .setSize(point)
                    .setScaleType(Kyashu.ScaleType.FILL)
                    .getCoverUrl();
            backgroundDraweeView.setImageUrls(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        } else {
            // Without header images both URLs are null, which gives the drawee nothing to load.
            backgroundDraweeView.setImageUrls(null, null);
        }
    }

    public ImageServiceInterface getImageService() {
        // The service is looked up through ServiceLocator on first use and kept in the field for
        // later calls.
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionButton = (ImageButton) findViewById(IdRes.navigation_item_button);
        titleView = (TextView) findViewById(IdRes.navigation_item_title);
        // The button icon is tinted with the same color as the background border, with SRC_ATOP.
        actionButton.getDrawable().setColorFilter(getResources().getColor(ColorRes.navigation_item_border), PorterDuff.Mode.SRC_ATOP);
        initBackground();
        // Index 0 puts the background below the button and title from the layout, so they draw on
        // top of it.
        addView(backgroundDraweeView, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure can run many times, so requested is set before loading and stays true; later
        // size changes do not load again. If the category is still null, a later measure can make
        // the request.
        if (category != null && !requested && enableBackgroundImage) {
            requested = true;
            loadBackgroundImage(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public boolean hasHeaderImages() {
        // Requires a non-null category whose header id list is not empty.
        return category != null && !category.getHeaderImagesIds().isEmpty();
    }

    public CacheSimpleDraweeView getBackgroundDraweeView() {
        return backgroundDraweeView;
    }

    public Category getCategory() {
        return category;
    }

    public void setEnableBackgroundImage(boolean enableBackgroundImage) {
        this.enableBackgroundImage = enableBackgroundImage;
    }

}
