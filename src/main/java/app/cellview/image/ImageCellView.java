/*
 * A grid cell that loads its images through the located image service, sized to the cell's
 * measured pixels. A bind that arrives before the cell has been measured is held in the item
 * field, and onMeasure replays it once a width is known. Parallax items get three layers inside
 * the container: a hero image from category ids, an HTML caption and a background cover from tags
 * or image ids. The hero and caption stay invisible until the cover's final image arrives. Items
 * with no media type load only the cover. Clicks go to the item's own listener if it has one, and
 * otherwise open a URL or video intent.
 */
package app.cellview.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.image.ImageInfo;

import app.stitch.StitchQuery;

import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.view.cellview.CellViewBase;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.service.image.UrlProviderInterface;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import res.IdRes;
import res.KioskSearchLayouts;

import java.util.List;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Custom Image cell view
 */
public class ImageCellView extends CellViewBase<StitchQuery> {

    /**
     * Pixel size sent to the URL provider. It starts at (0,0) and is filled in once, by onMeasure,
     * from the measure spec.
     */
    private Point size;
    private FrameLayout container;
    protected CacheSimpleDraweeView parallaxImage;
    protected CacheSimpleDraweeView coverImage;
    protected TextView captionText;
    private ImageServiceInterface imageService;
    /**
     * The last bound item. Click handling reads it when the tap happens, and onMeasure reads it to
     * replay a deferred bind.
     */
    private CellViewItem<StitchQuery> item;
    /**
     * Stays true until a bind runs with a known size. Once it is false, onMeasure no longer
     * updates size, so later binds reuse the first measured size.
     */
    private boolean needsMeasure = true;
    private Drawable placeholder;

    public ImageCellView(Context context, Drawable placeholder) {
        super(context);
        this.placeholder = placeholder;
        size = new Point(0, 0);
        // placeholder has to be assigned before initViews runs, because initViews applies it to
        // the cover image.
        initViews();
    }

    public ImageServiceInterface getImageService() {
        // Looked up from the ServiceLocator on the first call and cached in the field for later
        // calls.
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }

        return imageService;
    }

    @Override
    public void bindCellViewItem(CellViewItem<StitchQuery> cellViewItem) {
        // Stored before the size check so that onMeasure can bind it later.
        item = cellViewItem;
        // No size has been measured yet, so the bind is deferred. For example, a bind at size
        // (0,0) returns here; a later onMeasure with width 320 sets the size and calls this method
        // again.
        if (size.x <= 0 && size.y <= 0) {
            return;
        }
        needsMeasure = false;
        if (cellViewItem != null) {
            // A click listener is installed only for items whose link type is not none.
            if (!ItemContent.LinkType.none.equals(cellViewItem.getModel().getLinkType())) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This reads the item field, so a tap acts on whichever item was bound
                        // most recently. An item-level listener takes priority over opening any
                        // intent.
                        if (item.getListener() != null) {
                            item.getListener().onCellViewItem(item);
                        } else {
                            final Intent intent;
                            if (ItemContent.LinkType.url.equals(item.getModel().getLinkType())) {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(item.getModel().getLinkUrl()));
                            } else if (ItemContent.LinkType.video.equals(item.getModel().getLinkType())) {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(item.getModel().getLinkUrl()), "video/*");
                            } else {
                                // Any other link type produces no intent, and the tap does
                                // nothing.
                                intent = null;
                            }

                            if (intent != null) {
                                getContext().startActivity(intent);
                            }
                        }
                    }
                });
            }

            // Hero and caption views from an earlier bind are removed first, so rebinding a reused
            // cell does not stack extra layers in the container.
            if (parallaxImage != null) {
                container.removeView(parallaxImage);
                parallaxImage = null;
            }
            if (captionText != null) {
                container.removeView(captionText);
                captionText = null;
            }

            if (item.getInfo() == ItemContent.MediaType.parallax) {
                // Hero Image
                List<String> ids = item.getModel().getCategories();
                final String caption = item.getModel().getTitle();

                // The hero layer is built only when the item has category ids.
                if (ids != null && !ids.isEmpty()) {
                    // The hero is requested as PNG using a copy of the current size.
                    final CoverUrl urlCover = getImageService().getUrlProvider()
                            .setSize(new Point(size.x, size.y))
                            .setIds(ids)
                            .setFormat(Kyashu.Format.PNG)
                            .getCoverUrl();
                    // A new hero view is added to the container on every parallax bind. The
                    // previous one was removed above.
                    parallaxImage = new CacheSimpleDraweeView(getContext());
                    GenericDraweeHierarchy hierarchy = parallaxImage.getHierarchy();
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    parallaxImage.setImageUrls(urlCover.getCachedUrl(), urlCover.getRequestedUrl());
                    // Stays hidden until the background listener below reports a final image.
                    parallaxImage.setVisibility(View.INVISIBLE);
                    container.addView(parallaxImage);
                }

                // Caption
                if (caption != null && !caption.isEmpty()) {
                    captionText = new TextView(getContext());
                    final RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    captionText.setLayoutParams(captionParams);
                    captionText.setGravity(Gravity.CENTER);
                    // The title is parsed as HTML, so any markup in it is rendered as styled text.
                    captionText.setText(Html.fromHtml(caption));
                    captionText.setVisibility(View.INVISIBLE);
                    container.addView(captionText);
                }

                // Background
                ids = item.getModel().getTags();
                // Tags are preferred as background ids. Image ids are used only when tags are null
                // or empty.
                if (ids == null || ids.isEmpty()) {
                    ids = item.getModel().getImageIds();
                }
                CoverUrl urlCover = getImageService().getUrlProvider()
                        .setSize(size)
                        .setIds(ids)
                        .setScaleType(Kyashu.ScaleType.FILL)
                        .getCoverUrl();
                // Shows the hero and caption once the background's final image is set with
                // non-null info. An intermediate image or a failure leaves them hidden.
                BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        if (info != null) {
                            if (parallaxImage != null) {
                                parallaxImage.setVisibility(View.VISIBLE);
                            }
                            if (captionText != null) {
                                captionText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo info) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }
                };
                // The listener is attached before the URLs are set, so it is in place when this
                // load starts.
                coverImage.setControllerListener(listener);
                coverImage.setImageUrls(urlCover.getCachedUrl(), urlCover.getRequestedUrl());
            } else if (item.getInfo() == ItemContent.MediaType.none) {
                // A plain image cell shows only the cover, using cached and requested URLs built
                // from the same size, ids and fill scale. Other media types set no image.
                UrlProviderInterface upi = getImageService().getUrlProvider()
                        .setSize(size)
                        .setIds(item.getModel().getImageIds())
                        .setScaleType(Kyashu.ScaleType.FILL);

                String imageUrlCache = upi.getCacheImageUrl();
                String imageUrl = upi.getImageUrl(true);

                coverImage.setImageUrls(imageUrlCache, imageUrl);
            }
        }
    }

    /**
     * Initialize the different views.
     */
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the cell layout directly into this view.
        inflater.inflate(KioskSearchLayouts.cell_image_view, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        // The container is the parent that bindCellViewItem adds and removes the parallax layers
        // from.
        container = (FrameLayout) findViewById(IdRes.cell_image_container);
        coverImage = (CacheSimpleDraweeView) findViewById(IdRes.cell_image);

        if (placeholder != null) {
            // While the cover loads, the placeholder is shown center-cropped.
            coverImage.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(placeholder, ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The replay runs only while a bind is waiting and the width is positive. A width of 0
        // keeps waiting; width 480 with height 270 sets size to (480,270) and rebinds.
        if (needsMeasure && item != null && MeasureSpec.getSize(widthMeasureSpec) > 0) {
            size = new Point(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            // Cleared before the replay so that the bind it triggers cannot come back through this
            // branch.
            needsMeasure = false;
            this.bindCellViewItem(item);
        }
    }
}
