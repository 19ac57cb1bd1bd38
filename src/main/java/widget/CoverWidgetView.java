/*
 * Shows a widget model as a cover image with an optional overlay image and HTML title, and on
 * click tracks the model before passing it to a WidgetHandler. updateModel stores the model and
 * arms needsMeasure; the next onMeasure with a positive width calls loadImages once, which
 * requests image URLs sized to that width. For parallax models, scroll callbacks move the main
 * image's focus point through ParallaxHelper using heightRatio, which the image listener updates
 * once the picture arrives.
 */
package widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.widget.view.AbsWidgetView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.view.bannerview.generic.ScaleType;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;

import app.widget.chain.ConfigurableWidget;
import app.widget.chain.WidgetHandler;

import java.util.List;


import parallax.ParallaxHelper;

import app.builder.IdCallback;
import app.builder.WidgetBuilder;
import request.StoreModelRequestManager;

import resource.ids.LayoutRes;
import resource.ids.ResIds;

public class CoverWidgetView<T extends ConfigurableWidget> extends AbsWidgetView<T> implements View.OnClickListener {

    protected CacheSimpleDraweeView mainImage;
    protected CacheSimpleDraweeView overlayImage;
    protected TextView titleView;
    protected int measuredWidth;
    /**
     * Set by updateModel and cleared by onMeasure just before loadImages, so images load at most
     * once per model update.
     */
    protected boolean needsMeasure = true;
    protected WidgetHandler clickHandler;
    /**
     * Starts as the model height in updateModel and becomes the loaded image's pixel height;
     * ParallaxHelper receives it when computing the focus point.
     */
    float heightRatio;
    private ImageServiceInterface imageService;

    public CoverWidgetView(Context context, WidgetHandler handler) {
        super(context);
        clickHandler = handler;
        setupViews();
    }


    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view and must contain the coverImage id looked up
        // below.
        inflater.inflate(LayoutRes.coverWidget, this);

        // Fills the parent in both dimensions.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mainImage = (CacheSimpleDraweeView) findViewById(ResIds.coverImage);
        // A placeholder is set only when a DrawableProvider is registered with the ServiceLocator;
        // it is fitted centered inside the image bounds.
        DrawableProvider provider = ServiceLocator.getInstance().getService(DrawableProvider.class);
        if (provider != null) {
            mainImage.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(provider.createPlaceholder(getContext()), ScalingUtils.ScaleType.FIT_CENTER));

        }
        mainImage.setVisibility(VISIBLE);

        // Created in code and added after the inflated layout, so it draws above it; it stays
        // hidden until loadImages finds parallax values.
        overlayImage = new CacheSimpleDraweeView(getContext());
        overlayImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        overlayImage.setVisibility(INVISIBLE);
        addView(overlayImage);

        titleView = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(layoutParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(GONE);

        addView(titleView);

        setOnClickListener(this);
    }

    @Override
    public void onParentScrolled(int parentHeight, int parentTop, int viewTop) {
        // Combines this view's own height and getTop() with the parent's height.
        if (model != null && model.isParallaxEnabled() && getParent() != null) {
            mainImage.getHierarchy().setActualImageFocusPoint(ParallaxHelper.computeFocusPoint(getHeight(), parentHeight, getTop(), heightRatio));
        }
    }

    @Override
    public void onScrollChanged(int l, int p, int oldp, float screenHeight) {
        super.onScrollChanged(l, p, oldp, screenHeight);
        if (model != null && model.isParallaxEnabled() && getParent() != null) {
            // Passes the scroll position l and the screen height in place of the view's top and
            // the parent's height.
            mainImage.getHierarchy().setActualImageFocusPoint(ParallaxHelper.computeFocusPoint(getHeight(), l, screenHeight, heightRatio));
        }
    }

    public ImageServiceInterface getImageService() {
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService;
    }

    @Override
    public boolean consumesTouch() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Tracking runs before the handler, and both are skipped when no handler or no model is
        // present.
        if (clickHandler != null && model != null) {
            trackWidget(model);
            clickHandler.handle(getContext(), model);
        }
    }

    /**
     * Its name is mapped onto Kyashu.ScaleType in loadImages; subclasses can override it to change
     * how images are requested.
     */
    public ScaleType getScaleType() {
        return ScaleType.FILL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // If the width is still 0 or no model is set, loading waits for a later measure pass while
        // needsMeasure stays true.
        if (needsMeasure && model != null && measuredWidth > 0) {
            needsMeasure = false;
            loadImages();
        }
    }

    @Override
    public int getType() {
        return model.getType().getType();
    }

    protected void loadImages() {
        if (model == null) {
            return;
        }

        // FILL is kept only when getScaleType returns null; otherwise its name is parsed.
        Kyashu.ScaleType scaleType = Kyashu.ScaleType.FILL;
        if (getScaleType() != null) {
            scaleType = Kyashu.ScaleType.parse(getScaleType().getScaleTypeName());
        }


        // The overlay is requested as a PNG at the measured width by the model height, built from
        // the model values.
        if (model.isParallaxEnabled() && model.getValues() != null && !model.getValues().isEmpty()) {
            overlayImage.setVisibility(VISIBLE);
            CoverUrl overlayUrl = getImageService()
                    .getUrlProvider()
                    .setSize(new Point(measuredWidth, model.getHeight()))
                    .setIds(model.getValues())
                    .setScaleType(scaleType)
                    .setFormat(Kyashu.Format.PNG)
                    .getCoverUrl();

            overlayImage.setImageUrls(overlayUrl.getCachedUrl(), overlayUrl.getRequestedUrl());
        } else {
            overlayImage.setVisibility(INVISIBLE);
            // Without an overlay the main image is centered, clearing any focus point left by
            // earlier parallax scrolling.
            mainImage.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.5f));
        }


        mainImage.setVisibility(VISIBLE);
        List<String> tags = model.getTags();

        if (tags != null && !tags.isEmpty()) {
            // With parallax the image is requested taller than the widget
            final int targetHeight = model.isParallaxEnabled() ? Math.round(model.getHeight() * 1.6f) : model.getHeight();

            // Example: a model height of 300 gives a parallax target of round(300 × 1.6) = 480, so
            // the image is requested 180 pixels taller than the widget; cached models pass their
            // title as the color, others "#FFFFFF".
            CoverUrl url = getImageService()
                    .getUrlProvider()
                    .setSize(new Point(measuredWidth, targetHeight))
                    .setIds(model.getTags())
                    .setColor(model.isCached() ? model.getTitle() : "#FFFFFF")
                    .setScaleType(scaleType)
                    .getCoverUrl();

            // Re-attaches the main image if it has been detached from any parent, so it can
            // display the new URL.
            if (mainImage.getParent() == null) {
                addView(mainImage);
            }

            mainImage.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (imageInfo != null) {
                        heightRatio = imageInfo.getHeight();

                        if (model.isParallaxEnabled() && targetHeight != 0) {
                            // Example: with measuredWidth 720 and targetHeight 480 the aspect
                            // ratio becomes 1.5, and the focus point is recomputed at once from
                            // the parent's height with zero offsets.
                            mainImage.setAspectRatio(measuredWidth / (targetHeight * 1F));
                            if (getParent() != null) {
                                onParentScrolled(((View) getParent()).getHeight(), 0, 0);
                            }
                        }
                    }
                }

                // Failures and intermediate images trigger no action, so heightRatio keeps its
                // previous value.
                @Override
                public void onFailure(String id, Throwable throwable) {

                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }
            });

            mainImage.setImageUrls(url.getCachedUrl(), url.getRequestedUrl());
        } else {

            // With no tags no URL is requested and the main image is hidden.
            mainImage.setVisibility(INVISIBLE);
        }
    }

    public void trackWidget(final StitchWidgetInterface widget) {
        if (widget == null || widget.getDescriptor() == null) {
            return;
        }

        resolveId(widget, new IdCallback() {
            @Override
            public void onResult(String id) {
                // Runs when resolveId reports the id; if the StoreModelRequestManager or
                // WidgetBuilder service is missing, nothing is sent. Otherwise the builder gets
                // the id as text, the widget, its descriptor and priority 0.
                final StoreModelRequestManager modelRequestManager = ServiceLocator.getInstance().getService(StoreModelRequestManager.class);
                if (modelRequestManager != null) {
                    final WidgetBuilder request = ServiceLocator.getInstance().getService(WidgetBuilder.class);
                    if (request != null) {
                        request
                                .setText(id)
                                .setWidget(widget)
                                .setEntity(widget.getDescriptor())
                                .setPriority(0);
                        modelRequestManager.handleRequest(request);
                    }
                }
            }
        });

    }

    @Override
    public void updateModel(T model) {
        super.updateModel(model);
        // Re-arms loading so the next measure pass with a positive width fetches images for the
        // new model.
        needsMeasure = true;
        heightRatio = this.model.getHeight();

        String title = this.model.getTitleHtml();

        // The HTML title is shown only for parallax models with a non-empty title; otherwise the
        // view is set to GONE and takes no layout space.
        if (this.model.isParallaxEnabled() && !TextUtils.isEmpty(title)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(Html.fromHtml(title));
        } else {
            titleView.setVisibility(GONE);
        }
    }
}
