/*
 * Shows a slideshow description full screen as a pager of pan-zoom images, with an optional dot
 * indicator. onCreate reads the description and the starting index from the intent extras. It
 * finishes with RESULT_CANCELED when no image descriptions arrive; otherwise buildLayout assembles
 * the pager, the indicator and an event-well layer on top. As pages change, onPageSelected tracks
 * the index and, when scrolling is enabled, puts the current image's pan-zoom well first among the
 * event wells. A back press or a pager double tap returns the current index and the description to
 * the caller under the same extra keys that were read on input.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerSelectionListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage.DisplayMode;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESlideshowDescription;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import pager.touch.DelegatingEventWell;
import view.utils.Pixels;

/**
 * Activity for the FullScreen diaporama.
 *
 */
public class LEImagesCollectionFullScreenActivity extends AQReportableActivity implements PagerSelectionListener {

    private List<LEImageDescription> descriptions;
    private Pager pager;
    private ImagesCollectionAdapter pagerAdapter;
    private PageIndicator pageIndicator;
    private LESlideshowDescription collectionDescription;
    private int pagePaddingPx;
    /**
     * currentIndex follows the selected page and is returned to the caller; initialIndex is the
     * page to open on.
     */
    private int currentIndex, initialIndex;
    private Handler handler;
    /**
     * The page whose pan-zoom well is currently registered, kept so that well can be removed when
     * another page is selected.
     */
    private ImagesCollectionItem currentItem;
    private EventWellLayout eventWellLayout;

    @Override
    protected void onDestroy() {
        // Destroys each image page still attached to the pager, cancelling its task and releasing
        // its image view.
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View view = pager.getChildAt(i);
                if (view instanceof ImagesCollectionItem) {
                    ImagesCollectionItem col = (ImagesCollectionItem) view;
                    col.destroy();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        descriptions = new ArrayList<LEImageDescription>();

        // Used as the caption offset only when the page indicator is shown.
        pagePaddingPx = Pixels.toDp(30);

        currentIndex = 0;

        handler = SafeHandler.getInstance().createHandler();

        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                collectionDescription = (LESlideshowDescription) intent.getSerializableExtra("ExtraDescription");
                if (collectionDescription != null) {

                    // Without the index extra, the slideshow opens at the first page.
                    currentIndex = initialIndex = intent.getIntExtra("ExtraDiaporamaIndex", 0);

                    // Switches each description to its full-screen caption setting; these
                    // descriptions travel back in the result through collectionDescription.
                    for (LEImageDescription imgDescription : collectionDescription.getImageDescriptions()) {
                        imgDescription.setShowedCaption(imgDescription.isShowedCaptionFullScreen());
                    }

                    descriptions.addAll(collectionDescription.getImageDescriptions());
                }
            }
        }

        // A missing intent, missing extras, a missing description and an empty image list all end
        // up here.
        if (descriptions.size() == 0) {
            Log.e("FullScreenImageCollectionActivity", "IMAGE_PATH Parameter : load error. finishing fullscreen activity");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            buildLayout();
        }
    }

    private void returnResult() {
        // preparing return data
        Intent data = new Intent();
        // Uses the same keys as the incoming extras, so the caller can read back the page the user
        // stopped on.
        data.putExtra("ExtraDiaporamaIndex", currentIndex);
        data.putExtra("ExtraDescription", collectionDescription);
        setResult(RESULT_OK, data);

    }

    private Runnable closeAction = new Runnable() {

        @Override
        public void run() {
            returnResult();
            finish();
            // No enter animation, and a fade-out for the closing screen.
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    };

    protected void buildLayout() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        eventWellLayout = new EventWellLayout(this);
        eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
        pager.setElasticMode(DelegatingEventWell.ElasticMode.ELLASTIC);

        pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.setBackgroundColor(collectionDescription.getCellBackgroundColor());

        pager.addScrollListener(this);

        pager.setActionOnDoubleClick(closeAction);

        pageIndicator = new PageIndicator(this);
        FrameLayout.LayoutParams pageIndicatorLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pageIndicatorLayoutParams.gravity = Gravity.BOTTOM;
        pageIndicator.setLayoutParams(pageIndicatorLayoutParams);
        // Semi-transparent dark grey strip behind the dots.
        pageIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));
        int padding = Pixels.toDp(8);
        pageIndicator.setPadding(0, padding, 0, padding);
        pageIndicator.setDotCount(descriptions.size());

        if (collectionDescription.isShowPageControlFullScreen()) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }

        pagerAdapter = new ImagesCollectionAdapter(this, descriptions, DisplayMode.PanZoom, true);

        // The caption is offset only when there are images and the dots are visible; otherwise -1
        // is passed.
        if (collectionDescription.hasImages() && collectionDescription.isShowPageControlFullScreen()) {
            pagerAdapter.setOffsetForCaption(pagePaddingPx);
        } else {
            pagerAdapter.setOffsetForCaption(-1);
        }

        pager.setAdapterOnly(pagerAdapter, false);

        // The pager's own event well joins the event layer only when full-screen scrolling is
        // allowed, and onPageSelected applies the same condition to the pan-zoom wells.
        if (collectionDescription.isCanScrollFullScreen()) {
            eventWellLayout.addWellFirst(pager.getPagerLayoutEventWell());
        }

        frameLayout.addView(pager);
        frameLayout.addView(pageIndicator);
        // Added last, so the event layer sits above the pager and the indicator and receives
        // touches before them.
        frameLayout.addView(eventWellLayout);

        setContentView(frameLayout);

        // Posted so the jump to initialIndex runs after setContentView has attached the pager.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (pager != null) {
                    pager.setCurrentScreenConditional(initialIndex, false);
                }
            }
        });
    }

    @Override
    public void onPageSelected(final Pager pager, int currentIndex, ITouchEventWell eventWell) {
        this.currentIndex = currentIndex;
        pageIndicator.setActiveDot(currentIndex);

        if (collectionDescription.isCanScrollFullScreen()) {
            // Swaps the previous page's pan-zoom well for the new one, placing it first among the
            // wells.
            if (currentItem != null) {
                eventWellLayout.removeWell(currentItem.getPanZoomImageViewEventWell());
            }
            // Assumes the current page is an ImagesCollectionItem.
            currentItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
            eventWellLayout.addWellFirst(currentItem.getPanZoomImageViewEventWell());
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        returnResult();
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
