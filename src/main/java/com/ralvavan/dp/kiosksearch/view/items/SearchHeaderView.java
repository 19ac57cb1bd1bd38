/*
 * Shows the header for a search result issue: a cover sized from a ratio, text fields filled by
 * SearchTextBinder, and a HighlightButtonView that follows the issue's download. bind fixes the
 * cover size and marks a cover load as pending. The next onMeasure with a non-zero cover size
 * builds the cover URL for that size and loads it once. The issue is observed so model changes
 * refresh the button, and the inner DownloadListener turns download callbacks into cover tint and
 * progress state. onFinishInflate must run first, since it looks up every child view the other
 * methods use.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.cyneza.view.detailview.issue.EmptyHighlightButtonsListener;
import com.ralvavan.cyneza.view.detailview.issue.HighlightButtonView;
import com.ralvavan.cyneza.view.detailview.issue.SimpleButtonView;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.service.CoverUrl;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.image.ImageInfo;

import builder.ContentBuilders;

import kiosk2.IssueKioskCallbacks;

import download.DownloadState;

import app.kiosk3.IssueKioskUtils;

import kiosksearch.R;

import searchitems.HeaderItem;

import app.cyneza.CyneZaManager;

import app.subscription.SubscriptionLauncher;

import app.ui.util.ViewHelper;

public class SearchHeaderView
        extends LinearLayout {

    private CacheSimpleDraweeView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView dateView;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * The issue currently shown; null until the first bind, and the cover click and onMeasure skip
     * their work while it is null.
     */
    private IssueKiosk issue;
    /**
     * Set by bind and cleared by onMeasure once a cover URL has been built, so each bind requests
     * the cover at most once.
     */
    private boolean needsCoverSize = false;
    private HighlightButtonView highlightButton;
    /**
     * Forwards every non-null issue update to the highlight button so its download state follows
     * the model.
     */
    protected IObserver<IssueKiosk> issueObserver = new IObserver<IssueKiosk>() {

        @Override
        public void updateModel(IssueKiosk model) {
            if (model != null)
                highlightButton.refreshKiosk(model);
        }
    };

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the observer from the previous issue to the new one, so a reused header stops reacting
     * to the old issue; the new issue must not be null, as it is dereferenced at once. The
     * publication date is passed on in milliseconds.
     */
    private void bindIssue(HeaderItem headerItem, IssueKiosk issue) {
        if (this.issue != null) {
            this.issue.removeObserver(issueObserver);
        }
        this.issue = issue;
        this.issue.addObserver(issueObserver);

        Long publicationLong = this.issue.getPublicationDate().getTime();

        SearchTextBinder.bind(this.issue.getName(), this.issue.getTitleName(), publicationLong, titleView, subtitleView, dateView);

        highlightButton.setKiosk(this.issue);
        setupTransitions(this.issue.getId());
    }


    /**
     * Fixes the cover height to the header_height dimension and derives the width from the ratio,
     * capped at the height: with a 300 px height, ratio 0.75 gives 225 px and ratio 1.5 gives 300
     * px.
     */
    private void setCoverRatio(float ratio) {
        ViewGroup.LayoutParams coverParams = coverView.getLayoutParams();
        coverParams.height = getResources().getDimensionPixelOffset(R.dimen.header_height);
        coverParams.width = (int) Math.min(coverParams.height, coverParams.height * ratio);
        coverView.setLayoutParams(coverParams);
    }

    /**
     * The cover size is set before binding so the pending load in onMeasure measures the new
     * layout.
     */
    public void bind(HeaderItem item) {
        needsCoverSize = true;
        setCoverRatio(item.getCoverRatio());
        bindIssue(item, item.getIssue());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the observer when the view returns to a window, pairing with the removal on
        // detach.
        if (issue != null) {
            issue.addObserver(issueObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps model updates from reaching the button while the view is off screen.
        if (issue != null) {
            issue.removeObserver(issueObserver);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The editor preview has no CyneZaManager or layout children to wire, so setup stops
        // here.
        if (isInEditMode())
            return;

        coverView = findViewById(R.id.search_header_cover_view);
        CyneZaManager cyneZaManager = CyneZaManager.getInstance();
        // The placeholder comes from CyneZaManager's header drawable, scaled to fit, and is shown
        // until the image loads.
        GenericDraweeHierarchy hierarchy = coverView.getHierarchy();
        hierarchy.setPlaceholderImage(new ScaleTypeDrawable(cyneZaManager.getHeaderDrawable(), ScalingUtils.ScaleType.FIT_CENTER));
        coverView.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
            }
        });
        // Title, subtitle and date are bound to the end, center and start date views respectively.
        titleView = findViewById(R.id.end_date_view);
        subtitleView = findViewById(R.id.center_date_view);
        dateView = findViewById(R.id.start_date_view);

        progressBar = findViewById(R.id.progress_bar_view);
        progressText = findViewById(R.id.progress_text_view);

        highlightButton = findViewById(R.id.download_status_view);
        // Tapping the cover opens the intent factory's settings intent with the issue id and the
        // Issue class as extras; the context must be an AppCompatActivity or the cast throws, and
        // the fade transition is set before the activity starts.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (issue != null) {
                    String issueId = issue.getId();
                    Intent intent = CyneZaManager.getInstance().getIntentFactory().getSettingsIntent(getContext());
                    intent.putExtra("EXTRA_ITEM_ID", issueId);
                    intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                    ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    getContext().startActivity(intent);
                }
            }
        });

        SimpleButtonView infoPropButton = (SimpleButtonView) findViewById(R.id.download_close_button_view);
        SimpleButtonView downloadPropButton = (SimpleButtonView) findViewById(R.id.download_btn_view);
        SimpleButtonView playPropButton = (SimpleButtonView) findViewById(R.id.play_cta_btn_view);
        TextView infoTextView = infoPropButton.getTextView();
        TextView downloadTextView = downloadPropButton.getTextView();
        TextView playTextView = playPropButton.getTextView();
        // Label colors are chosen through AQColorUtils from the accent color, white, black and the
        // info label's text size; download and play share one result, and the info label uses the
        // call with the color arguments reordered.
        final int infoTextSize = (int) infoTextView.getTextSize();
        final int tintColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        final int infoTextColorDark = AQColorUtils.getForegroundTextColor(Color.WHITE, Color.BLACK, tintColor, infoTextSize);
        final int infoTextColorLight = AQColorUtils.getForegroundTextColor(tintColor, Color.BLACK, Color.WHITE, infoTextSize);

        infoTextView.setTextColor(infoTextColorDark);
        downloadTextView.setTextColor(infoTextColorLight);
        playTextView.setTextColor(infoTextColorLight);

        // The tracker from the controller factory is handed to the highlight button together with
        // this view and a DownloadListener, which receives its download callbacks.
        IssueKioskCallbacks issueKioskCallbacks= CyneZaManager.getInstance().getControllerFactory().createTracker();

        ViewHelper.applyProgressColors(getContext(),progressBar);
        highlightButton.init(this,new DownloadListener(), issueKioskCallbacks);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInEditMode()) {
            return;
        }
        // Runs only after bind and once the cover has a positive measured size, so the URL matches
        // the real pixel size; clearing the flag first keeps later measure passes from loading
        // again.
        if (needsCoverSize && issue != null && coverView.getMeasuredHeight() > 0 && coverView.getMeasuredWidth() > 0) {
            needsCoverSize = false;
            Point coverSize = new Point(coverView.getMeasuredWidth(), coverView.getMeasuredHeight());

            final CoverUrl coverUrl = IssueKioskUtils.createCoverUrl(getContext(), issue, coverSize);

            coverView.setImageUrls(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        }
    }

    public void setupTransitions(String id) {
    }

    /**
     * Maps highlight button callbacks onto the cover tint and the progress views; callbacks not
     * overridden here fall through to EmptyHighlightButtonsListener.
     */
    protected class DownloadListener
            extends EmptyHighlightButtonsListener {

        @Override
        public void onPause(DownloadState download) {
            // An active download tints the cover with the cancel color and shows the bar; a null
            // or inactive one clears the tint, empties the text and hides the bar.
            if (download != null && download.isActive()) {
                coverView.setColorFilter(ContextCompat.getColor(getContext(), R.color.download_cancel_color), PorterDuff.Mode.SRC_ATOP);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setEnabled(true);
            } else {
                coverView.setColorFilter(null);
                progressText.setText("");
                progressBar.setVisibility(View.GONE);
            }
            // Numbers are written only once something has loaded: progress 42 sets the bar to 42
            // and the text to the download_progress_title string formatted with 42, followed by "
            // %". A secondary value below zero leaves the secondary bar as it was.
            if (download != null
                    && download.isActive()
                    && (download.getProgress() > 0 || download.getSecondaryProgress() > 0)
                    ) {
                progressBar.setProgress(download.getProgress());
                if (download.getSecondaryProgress() > -1) {
                    progressBar.setSecondaryProgress(download.getSecondaryProgress());
                }
                progressText.setText(getResources().getString(R.string.download_progress_title, download.getProgress()) + " %");
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Opens the subscription flow for the bound issue's title bundle id, tagged with the
            // se_spotlightReference deeplink type name.
            SubscriptionLauncher.getInstance().openForTitle(getContext(), issue.getTitleBundleId(), ContentBuilders.BaseBuilder.DeeplinkType.se_spotlightReference.name());
        }

        @Override
        public void onCancel() {
            // Clears the text and both progress values before hiding the bar, so the next download
            // shown starts from zero.
            progressText.setText("");
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }
}
