/*
 * A title cell: it uses the base cover logic with its own cached image service and a title-style
 * placeholder. After the base bind, it puts the title's name on the first line and, unless the
 * cell is highlighted, its formatted creation date on the second.
 */
package com.ralvavan.cyneza.view.cellview;

import app.kiosk.catalog.TitleItem;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import format.DateFormatter;

import image.ScaledDrawable;
import image.ImageScaling;

import app.cyneza.CyneZaManager;

/**
 * <p>
 * TitleCellView class.
 * </p>
 * 
 */
public class TitleCellView<V extends TitleItem> extends CyneZaCellView<V> {

    /**
     * <p>
     * Constructor for TitleCellView.
     * </p>
     * 
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     */
    public TitleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looked up from ServiceLocator on first use; separate from the base class's cache.
     */
    private ImageServiceInterface imageService2;

    /** {@inheritDoc} */
    @Override
    public ImageServiceInterface getImageService() {
        if (imageService2 == null) {
            imageService2 = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService2;
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeResolved(int width, int height) {
        // The cover URL is requested only when isSizeSpecified accepts the size.
        if (isSizeSpecified(width, height)) {
            CoverUrl coverUrl = getImageService().getUrlProvider().setCoverParams(model.getCoverParams()).setSize(new Point(width, height)).getCoverUrl();
            imageView.setImageUrls(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        }
    }

    /**
     * <p>
     * onFinishInflate.
     * </p>
     */
    @Override
    protected void onFinishInflate() {
        // The placeholder is replaced with the title-scaled header drawable after the base one is
        // set.
        super.onFinishInflate();
        setOnClickListener(this);
        ((GenericDraweeHierarchy)imageView.getHierarchy())
                .setPlaceholderImage(new ScaledDrawable(
                        CyneZaManager.getInstance().getHeaderDrawable(), ImageScaling.ScaleMode.TITLE_PLACEHOLDER));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateModel(V model) {
        super.updateModel(model);
        // Replaces the description that the base bind wrote with the title's name.
        titleView.setText(model.getName());
        if (!highlighted) {
            // Highlighted cells keep the subtitle that the base bind set.
            subtitleView.setText(DateFormatter.format(getContext(), model.getCreationDate()));
        }
    }
}
