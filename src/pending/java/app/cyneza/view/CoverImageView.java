/*
 * Shows one cover image at a fixed height taken from a dimension resource, with a width that
 * follows the loaded picture's aspect ratio. updateModel stores a cover id and requests a URL
 * sized to the current width and height. The first final-image callback computes the real width,
 * resizes the drawee and, while the stored width is still zero, reloads once at that width. The
 * image service is looked up lazily and cached.
 */
package app.cyneza.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.videobanner.ModelBindable;

import image.ImageInfo;

import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import app.cyneza.CyneZaManager;

import resources.DimenRes;
import res.IdRes;
import res.KioskSearchLayouts;

import listener.BaseImageListener;

import scaling.ImageScaling;
import scaling.ScaledDrawable;

/**
 * Displays a single cover image sized to the loaded image's aspect ratio.
 */
public class CoverImageView extends FrameLayout implements ModelBindable<String> {

    private CacheSimpleDraweeView imageView;
    private String coverId;
    private int imageHeight;
    private int imageWidth;
    private ImageServiceInterface imageService;
    /**
     * Width is the height times the image aspect ratio, so an 800x1200 image at height 300 gives
     * 800/1200*300 = 200. Only a result that arrives while imageWidth is still 0 triggers a second
     * load, so later loads resize the view but do not reload.
     */
    private ControllerListener<ImageInfo> loadListener = new BaseImageListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            if (imageInfo != null) {
                int newWidth = (int) ((float) imageInfo.getWidth() / (float) imageInfo.getHeight() * imageHeight);
                imageView.setLayoutParams(new LayoutParams(newWidth, imageHeight));
                if (imageWidth == 0) {
                    imageWidth = newWidth;
                    loadCover();
                }
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {}

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {}
    };

    public CoverImageView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(KioskSearchLayouts.cover_image_view, this, true);
        imageView = view.findViewById(IdRes.cover_image);
        GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) imageView.getHierarchy();
        hierarchy.y(new ScaledDrawable(CyneZaManager.getInstance().getHeaderDrawable(), ImageScaling.ScaleMode.PLACEHOLDER));
        imageView.setControllerListener(loadListener);
        imageHeight = getResources().getDimensionPixelSize(DimenRes.cover_image_height);
        // Zero marks that no real width is known yet, so the first request asks for width 0 at the
        // fixed height.
        imageWidth = 0;
    }

    private void loadCover() {
        CoverUrl url = getImageService().getUrlProvider().setCoverParams(new CoverParams(coverId)).setSize(new Point(imageWidth, imageHeight)).getCoverUrl();
        imageView.setImageUrls(url.getCachedUrl(), url.getRequestedUrl());
    }

    public ImageServiceInterface getImageService() {
        // Looked up on first use only; later calls reuse the cached instance.
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService;
    }

    @Override
    public void updateModel(String model) {
        // Null or empty ids are ignored, leaving the previous cover in place.
        if (!TextUtils.isEmpty(model)) {
            coverId = model;
            loadCover();
        }
    }
}
