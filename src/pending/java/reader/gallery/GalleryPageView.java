/*
 * Shows a gallery's images in a scrolling pager, with an EventWellLayout stacked over it to route
 * touches. The constructor builds the whole layout. On each page change, onPageSelected moves the
 * current image's pan-zoom event well to the front, refreshes the caption and description views,
 * and reports the index to a GalleryController if one exists. The caption and description views
 * are supplied through the setters and must be set before the first page selection.
 */
package reader.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerSelectionListener;
import com.ralvavan.dp.reader.gallery.detail.GalleryWebView;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionAdapter;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

import app.gallery.ImageGallery;
import kiosk.gallery.GalleryController;
import scrolling.ScrollBehavior;
import view.utils.ViewUtils;

@SuppressLint("ViewConstructor")
public class GalleryPageView extends FrameLayout implements PagerSelectionListener {

    private List<LEImageDescription> images;
    private Pager pager;
    private EventWellLayout eventWell;
    private ImagesCollectionItem currentItem = null;
    private ImagesCollectionAdapter imagesAdapter;
    private ImageGallery model;
    /**
     * Used by setPosition to defer the pager move.
     */
    private Handler handler;

    private TextView captionView;
    private GalleryWebView descriptionView;

    public GalleryPageView(Context context, ImageGallery gallery) {
        super(context);
        model = gallery;
        handler = SafeHandler.getInstance().createHandler();
        // Read before buildLayout because the adapter is built from this list.
        images = model.getImages();
        buildLayout();
    }

    private void buildLayout() {
        eventWell = new EventWellLayout(getContext());
        eventWell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pager = new Pager(this.getContext(), AVEDocument.NavigationModeType.SCROLL);
        pager.setElasticMode(ScrollBehavior.ElasticMode.ELLASTIC);
        pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (model != null) {
            setBackgroundColor(model.getGalleryDescription().getBackgroundColor());
            pager.setBackgroundColor(model.getGalleryDescription().getBackgroundColor());
        } else {
            setBackgroundColor(Color.GRAY);
            pager.setBackgroundColor(Color.GRAY);
        }

        pager.addScrollListener(this);
        pager.setScrollBarVisible(false);

        imagesAdapter = new ImagesCollectionAdapter(getContext(), images, LEImage.PanZoomMode.PanCannotZoom, false);
        imagesAdapter.setShadowDisplay(true);
        imagesAdapter.setPrefixCacheName("Gallery");
        imagesAdapter.setOffsetForCaption(-1);
        imagesAdapter.setItemPadding(new Rect(20, 20, 20, 20));

        pager.getCurrentPage();
        pager.setAdapter(imagesAdapter, false);

        // The pager's own well goes in first; each selected item's well is later added ahead of
        // it.
        eventWell.addWellFirst(pager.getPagerLayoutEventWell());

        // The event well is added last, so it sits above the pager in the frame.
        addView(pager);
        addView(eventWell);
    }

    @Override
    public void onPageSelected(Pager pager, int index, ITouchEventWell previousEventWell) {
        // The previous item's well is removed only when that item has an LEImage; otherwise it
        // stays registered.
        if (currentItem != null && currentItem.getLEImage() != null) {
            eventWell.removeWell(currentItem.getPanZoomImageViewEventWell());
        }
        currentItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
        eventWell.addWellFirst(currentItem.getPanZoomImageViewEventWell());

        // The index comes from the new item's pager index. This line throws a NullPointerException
        // if setImageCaption or setViewDescription has not been called yet.
        captionView.setText(images.get(getCurrentImage()).getCaption());
        descriptionView.loadDescription(images.get(getCurrentImage()));

        if (GalleryController.peekInstance() != null) {
            GalleryController.peekInstance().setSelectedIndex(getCurrentImage());
        }
    }

    public void addShadowBackdrop() {
        final View backgroundView = new View(getContext());
        int outsideSpace = 12;
        Rect sizes = new Rect(outsideSpace, outsideSpace, outsideSpace, outsideSpace);
        // The bitmap is sized from the layout params, so they must be set before this call; a 12
        // px shadow lines every edge.
        Bitmap backdrop = BitmapUtils.createBitmapWithShadowInside(getLayoutParams().width, getLayoutParams().height, sizes, Color.BLACK);
        if (model != null) {
            setBackgroundColor(model.getGalleryDescription().getBackgroundColor());
            pager.setBackgroundColor(model.getGalleryDescription().getBackgroundColor());
        } else {
            setBackgroundColor(Color.GRAY);
            pager.setBackgroundColor(Color.GRAY);
        }

        ViewUtils.applyBackground(backgroundView, new BitmapDrawable(getResources(), backdrop));
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, so the backdrop is stacked above the pager and the event well.
        addView(backgroundView);
    }

    public int getCurrentImage() {
        // Returns 0 until a page has been selected.
        return currentItem != null ? currentItem.getPagerIndex() : 0;
    }

    public void setPosition(final int position) {
        // The adapter selection happens at once, while the pager scroll is posted through the
        // handler and runs later.
        imagesAdapter.selectIndex(position);
        handler.post(new Runnable() {

            @Override
            public void run() {
                pager.setCurrentScreenConditional(position, false);
            }

        });
    }

    public TextView getImageCaption() {
        return captionView;
    }

    public GalleryWebView getViewDescription() {
        return descriptionView;
    }

    public void setImageCaption(TextView mCaption) {
        this.captionView = mCaption;
    }

    public void setViewDescription(GalleryWebView mDescription) {
        this.descriptionView = mDescription;
    }
}
