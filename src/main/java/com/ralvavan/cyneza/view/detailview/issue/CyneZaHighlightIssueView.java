/*
 * Shows one issue full-frame and keeps its cover, text, download progress and buttons in sync with
 * that issue's kiosk model. onFinishInflate must run before updateModel, because it looks up the
 * child views and creates kioskCallbacks, and updateModel uses both. updateModel sizes the cover,
 * fills the text and hands the kiosk to the button view. The cover and blurred background images
 * load later, from onMeasure, once the cover has a positive size. The kiosk observer is registered
 * only while the view is attached, and button actions flow through HighlightButtonsListenerImpl
 * into onResult.
 */
package com.ralvavan.cyneza.view.detailview.issue;

import app.kiosk.catalog.IssueItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.cyneza.data.IssueDisplayField;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.error.ConnectionError;

import res.ColorRes;
import res.ConfigBooleans;
import resources.DimenRes;
import res.IdRes;
import resources.IntegerRes;
import res.StringRes;

import image.ImageScaling;
import image.ScaledDrawable;

import com.facebook.common.references.CloseableReference;

import colors.ThemeColors;

import request.StoreModelRequestManager;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import downloader.DownloadManager;
import download.DownloadState;

import app.cyneza.CyneZaManager;

import builder.ContentBuilder;
import builder.ContentBuilders;

import app.theme.ColorTheme;

import app.ui.util.ViewHelper;

import app.kiosk3.IssueKioskUtils;

import screen.ScreenHeights;

import kiosk2.IssueKioskCallbacks;

import app.videobanner.ModelBindable;

/**
 * A view that displays a product in full frame.
 *
 */
public class CyneZaHighlightIssueView extends RelativeLayout implements ModelBindable<IssueItem>, IssueKioskCallbacks.IssueResultCallback {

    protected IssueKiosk issueKiosk;
    protected Title title;
    /**
     * Stays 0 until updateModel copies the item's scale; a non-positive value makes updateModel
     * use a fixed cover width instead of an aspect ratio.
     */
    protected float aspectRatio = 0f;
    protected PostProcessorCacheDraweeView blurredBackground;
    protected CacheSimpleDraweeView cover;
    protected TextView issueName;
    protected TextView subtitle;
    protected TextView titleName;
    protected TextView progressText;
    protected ProgressBar progressBar;
    protected ViewGroup buttonsContainer;
    protected LinearLayout rightWrapper;
    protected HighlightButtonView highlightButtonView;
    protected IssueKioskCallbacks kioskCallbacks;

    /**
     * Forwards kiosk changes to the button view while registered; null updates are ignored, so the
     * buttons keep their last kiosk.
     */
    protected IObserver<IssueKiosk> kioskObserver = new IObserver<IssueKiosk>() {
        @Override
        public void updateModel(IssueKiosk data) {// data may be null
            if (data != null) {
                highlightButtonView.setKiosk(data);
            }
        }
    };

    /**
     * True while the current kiosk's covers are still unloaded. updateModel sets it back to true
     * so that the next measure pass fetches images for the new issue.
     */
    protected boolean measurePending = true;

    public CyneZaHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cover URL is built for the exact measured cover size. The background always requests a
     * fixed 100x100 thumbnail, which the blur post-processor and CENTER_CROP then fill out.
     */
    private void loadCovers(int measuredWidth, int measuredHeight) {
        Point size = new Point(measuredWidth, measuredHeight);

        CoverUrl coverUrl = IssueKioskUtils.createCoverUrl(getContext(), issueKiosk, size);
        cover.setImageUrls(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());

        CoverUrl thumbnailUrl = IssueKioskUtils.buildCoverUrl(getContext(), issueKiosk, new Point(100, 100), false);
        blurredBackground.setImageUrls(thumbnailUrl.getCachedUrl(), thumbnailUrl.getRequestedUrl());
    }

    /**
     * Listen for purchased, subscribed or reading issue action taken by the callback handler Convert it in DeeplinkType and send it to the
     * StoreModelRequestManager handler
     */
    @Override
    public void onResult(Title title, Issue issue, Source requestedSource, Exception exception, int action) {

        // A new request manager is made on every call. If no ContentBuilder service is registered,
        // the result is dropped without any error. The action value is passed on as the builder's
        // priority, and the metadata marks the request as coming from the detail view.
        StoreModelRequestManager requestManager = CyneZaManager.getInstance().getControllerFactory().createHelper();

        ContentBuilder builder = ServiceLocator.getInstance().getService(ContentBuilder.class);
        if (builder != null) {
            builder.setIssue(issue).setTitle(title).setSource(requestedSource).setError(exception)
                    .setMetadata(ContentBuilders.BaseBuilder.DeeplinkType.detailview.name()).setPriority(action);
            requestManager.handleRequest(builder);
        }
    }

    /**
     * Called once from onFinishInflate; a subclass can override it to supply different button
     * handling.
     */
    protected HighlightButtonsListener getButtonsListener() {
        return new HighlightButtonsListenerImpl();
    }

    /**
     * Handle the user's buttons actions
     */
    public class HighlightButtonsListenerImpl extends EmptyHighlightButtonsListener {
        @Override
        public void onResult(Title title, Issue issue, Source requestedSource, Exception exception, int action) {
            super.onResult(title, issue, requestedSource, exception, action);
            // The super call does nothing; the real handling is the outer view's onResult.
            CyneZaHighlightIssueView.this.onResult(title, issue, requestedSource, exception, action);
        }

        @Override
        public void onPause(DownloadState state) {
            // An active state tints the cover and shows the progress bar; a null or inactive state
            // clears the tint, empties the text and hides the bar.
            if (state != null && state.isActive()) {
                cover.setColorFilter(getResources().getColor(ColorRes.cyneza_download_overlay_color), PorterDuff.Mode.DST_ATOP);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setEnabled(true);
            } else {
                cover.setColorFilter(null);

                progressText.setText("");
                progressBar.setVisibility(GONE);
            }

            // Progress is written only when the state is active and either progress value is above
            // 0. A secondary value of -1 leaves the bar's secondary progress unchanged. For
            // example, progress 40 with secondary -1 sets the bar to 40 and the text to the
            // formatted string plus " %".
            if (state != null && state.isActive() && (state.getProgress() > 0 || state.getSecondaryProgress() > 0)) {
                progressBar.setProgress(state.getProgress());
                if (state.getSecondaryProgress() > -1) {
                    progressBar.setSecondaryProgress(state.getSecondaryProgress());
                }
                progressText.setText(getResources().getString(StringRes.cyneza_download_progress_percentage, state.getProgress()) + " %");
            }
        }

        @Override
        public void onStop() {
            // Starts a new download by title bundle id, so issueKiosk must already be set by
            // updateModel.
            DownloadManager.getInstance().download(getContext(), issueKiosk.getTitleBundleId(), ContentBuilders.BaseBuilder.DeeplinkType.detailview.name());
        }

        @Override
        public void onCancel() {
            // Zeroes both progress values so that a later download starts from an empty bar; the
            // cover tint is left as it was.
            progressBar.setVisibility(GONE);
            progressText.setText("");
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }

        protected HighlightButtonsListenerImpl() {
        }
    }

    protected void setupBlurBackground() {
        blurredBackground.setProcessor("_issueDetailViewBlurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {

            @Override
            public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory bitmapPool) {
                CloseableReference<Bitmap> outRef = null;

                try {
                    // The output bitmap matches the input's size and is blurred with radius 20.
                    outRef = bitmapPool.createBitmap(bitmap.getWidth(), bitmap.getHeight());
                    BitmapUtils.fastblur(getContext(), bitmap, outRef.get(), 20);
                    // The clone goes to the caller while finally closes the local reference, so
                    // the pooled bitmap survives only through the returned clone. On an exception
                    // the reference is still closed and null is returned.
                    return CloseableReference.cloneOrNull(outRef);
                } catch (Exception ex) {
                    Log.d("HightlightIssue", "Exception while blurring bitmap");
                    ex.printStackTrace();
                } finally {
                    CloseableReference.closeSafely(outRef);
                }

                return null;
            }

            @Override
            public void onProcessed(Bitmap inputBitmap, Bitmap outputBitmap) {
                // Runs only when the config flag is on and there is an input bitmap. The palette
                // is generated through a listener callback, and any exception is swallowed,
                // leaving the theme colors unchanged.
                if (inputBitmap != null && getResources().getBoolean(ConfigBooleans.cyneza_autocolor_counter_tint)) {
                    try {
                        ThemeColors from = ThemeColors.from(inputBitmap);
                        from.generate(new ThemeColors.Listener() {

                            @Override
                            public void onGenerated(ThemeColors palette) {
                                // The theme is retinted only when the context is a ThemeProvider.
                                // Both swatch lookups are given the default palette color, and the
                                // progress bar is recolored after the listeners are notified.
                                if (getContext() instanceof ColorTheme.ThemeProvider) {
                                    ColorTheme.ThemeProvider themeProvider = (ColorTheme.ThemeProvider) getContext();

                                    themeProvider.getTheme2().setMainColor(palette.toRgb(palette.findSwatch(getResources().getColor(ColorRes.cyneza_palette_default_color))));
                                    themeProvider.getTheme2().setAltColor(palette.toAltRgb(palette.findAltSwatch(getResources().getColor(ColorRes.cyneza_palette_default_color))));
                                    themeProvider.getTheme2().notifyListeners(palette);

                                    ViewHelper.applyProgressColors(getContext(), progressBar);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Bitmap provideBitmap(Bitmap image) {
                // not used
                return null;
            }
        });

        blurredBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only if updateModel has already bound a kiosk; otherwise updateModel registers
        // it when attached.
        if (issueKiosk != null) {
            issueKiosk.addObserver(kioskObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (issueKiosk != null) {
            issueKiosk.removeObserver(kioskObserver);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor no child views are looked up, so onMeasure also checks isInEditMode
        // before touching the cover.
        if (isInEditMode()) {
            return;
        }

        // This must come before the init call below, because that call receives kioskCallbacks.
        initLoader();

        blurredBackground = (PostProcessorCacheDraweeView) findViewById(IdRes.cyneza_issue_blur_background);
        cover = (CacheSimpleDraweeView) findViewById(IdRes.cyneza_issue_cover);

        cover.getHierarchy().setPlaceholderImage(new ScaledDrawable(CyneZaManager.getInstance().getHeaderDrawable(), ImageScaling.ScaleMode.PLACEHOLDER));

        issueName = (TextView) findViewById(IdRes.cyneza_issue_name);
        subtitle = (TextView) findViewById(IdRes.cyneza_issue_subtitle);
        titleName = (TextView) findViewById(IdRes.cyneza_issue_title_name);

        progressBar = (ProgressBar) findViewById(IdRes.cyneza_issue_progress_bar);
        progressText = (TextView) findViewById(IdRes.cyneza_issue_progress_text);

        rightWrapper = (LinearLayout) findViewById(IdRes.cyneza_issue_right_wrapper);

        buttonsContainer = (ViewGroup) findViewById(IdRes.cyneza_issue_buttons_container);

        highlightButtonView = (HighlightButtonView) findViewById(IdRes.cyneza_issue_highlight_buttons);

        highlightButtonView.init(buttonsContainer, getButtonsListener(), kioskCallbacks);

        int desiredWidth = getResources().getDimensionPixelOffset(DimenRes.cyneza_issue_right_wrapper_width);

        // The right wrapper width is applied only for a positive dimension when both views exist.
        // On tablets, updateModel applies it again or falls back to MATCH_PARENT.
        if (desiredWidth > 0 && rightWrapper != null && buttonsContainer != null) {
            buttonsContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            rightWrapper.getLayoutParams().width = desiredWidth;
        }

        setupClickListener();
        setupBlurBackground();

        ViewHelper.applyProgressColors(getContext(), progressBar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Loads the images once per bound kiosk, and only once the cover has a positive size. The
        // flag is cleared first, so later measure passes do not fetch again.
        if (!isInEditMode() && measurePending && issueKiosk != null && cover.getMeasuredHeight() > 0 && cover.getMeasuredWidth() > 0) {
            measurePending = false;
            loadCovers(cover.getMeasuredWidth(), cover.getMeasuredHeight());
        }
    }

    protected void updateBundleName() {
        // When the flag is on, the title is fetched through kioskCallbacks. The callback stores it
        // in the title field and shows its name, or hides the label when the title or name is
        // null. INVISIBLE keeps the label's layout space.
        if (getResources().getBoolean(ConfigBooleans.cyneza_show_title_name)) {
            titleName.setVisibility(VISIBLE);
            kioskCallbacks.checkIssueAccess(issueKiosk.getTitleBundleId(), new IssueKioskCallbacks.TitleErrorCallback() {
                @Override
                public void onTitleError(Title loadedTitle, int message, ConnectionError t) {
                    CyneZaHighlightIssueView.this.title = loadedTitle;
                    if (loadedTitle != null && loadedTitle.getName() != null) {
                        titleName.setText(loadedTitle.getName());
                    } else {
                        titleName.setVisibility(INVISIBLE);
                    }

                }
            });
        } else {
            titleName.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void updateModel(IssueItem data) {
        // Detaches the observer from the previous kiosk before replacing it, so the old model
        // stops driving the buttons. The data argument must not be null.
        if (issueKiosk != null) {
            issueKiosk.removeObserver(kioskObserver);
        }

        issueKiosk = data.getIssue();
        measurePending = true;

        aspectRatio = data.getScale();

        // The configured percent becomes a ratio, for example 75 gives 0.75. On tablets the width
        // wraps and the ratio is capped, so 0.9 becomes 0.75. On other screens the height wraps
        // and the ratio is raised to at least that value, so 0.6 becomes 0.75.
        if (aspectRatio > 0) {
            float maxAspectRatio = getResources().getInteger(IntegerRes.cyneza_issue_max_aspect_ratio_percent) / 100f;
            if (ScreenHeights.isSmallTablet(getContext()) || ScreenHeights.isTablet(getContext())) {
                cover.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                aspectRatio = (aspectRatio > maxAspectRatio ? maxAspectRatio : aspectRatio);

                int desiredWidth = getResources().getDimensionPixelOffset(DimenRes.cyneza_issue_right_wrapper_width);
                if (desiredWidth > 0) {
                    buttonsContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                    rightWrapper.getLayoutParams().width = desiredWidth;
                } else {
                    buttonsContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                    rightWrapper.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                }
            } else {
                cover.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                aspectRatio = (aspectRatio < maxAspectRatio ? maxAspectRatio : aspectRatio);
            }
            cover.setAspectRatio(aspectRatio);
        } else {
            cover.getLayoutParams().width = getResources().getDimensionPixelOffset(DimenRes.cyneza_issue_cover_width);
        }

        // The method called here is empty in this class and is left for subclasses to override.
        setupTransitions(issueKiosk.getId());

        // Register only while attached; onAttachedToWindow registers otherwise.
        if (getWindowToken() != null) {
            issueKiosk.addObserver(kioskObserver);
        }

        bindIssueInfo(data);

        highlightButtonView.refreshKiosk(issueKiosk);
    }

    public void setupTransitions(String issueId) {

    }

    protected void bindIssueInfo(IssueItem data) {
        if (issueKiosk != null) {
            issueName.setText(issueKiosk.getName());

            // The subtitle is hidden when the item is sorted by name and shown for every other
            // sort mode.
            subtitle.setVisibility(IssueDisplayField.name.equals(data.getSortMode()) ? View.GONE : View.VISIBLE);

            subtitle.setText(data.getSubtitle());

            updateBundleName();
        }
    }

    protected void initLoader() {
        // The tracker returned here is used both for the buttons and for the title lookups in
        // updateBundleName.
        kioskCallbacks = CyneZaManager.getInstance().getControllerFactory().createTracker();
    }

    protected void setupClickListener() {
        cover.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the cover before any issue is bound does nothing.
                if (issueKiosk != null) {
                    highlightButtonView.refreshKioskOnShow(issueKiosk);
                }
            }
        });
    }

}
