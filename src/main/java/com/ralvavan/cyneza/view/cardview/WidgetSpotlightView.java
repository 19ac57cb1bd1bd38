/*
 * Shows one spotlight widget for a single issue, or for a category of issues. setModel clears the
 * old state, shows the loading overlay and picks a fetch on dataLoader by item type, passing this
 * view as the callback. onIssue then checks access to the issue's title bundle, builds an
 * IssueItem with a cover ratio, and hands it to the inherited updateModel. One shared click
 * listener on the cover and text views resolves an id through resolveValue and sends a content
 * request built with that id.
 */
package com.ralvavan.cyneza.view.cardview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.cyneza.view.detailview.issue.HighlightButtonsListener;
import com.ralvavan.cyneza.view.detailview.issue.CyneZaHighlightIssueView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import res.ConfigBooleans;
import res.IdRes;

import app.graphics.LoadingOverlay;

import app.widget.chain.LabelledWidget;

import app.kiosk5.IssueLoader;

import app.service2.IssueService;

import app.builder.IdCallback;
import request.StoreModelRequestManager;

import kiosk2.IssueKioskCallbacks;

import app.kiosk.widget.WidgetActionHandler;

import app.videobanner.ErrorViewModel;

import app.content.ItemType;

import app.kiosk.catalog.IssueItem;

import app.ui.util.ViewHelper;

import cellfactory.CellViewFactory;

import builder.ContentBuilder;
import builder.ContentBuilders.BaseBuilder.DeeplinkType;
import builder.SubtitledContentBuilder;

import app.subscription.SubscriptionLauncher;
import app.cyneza.CyneZaManager;

/**
 * <p>
 * WidgetSpotlightView class.
 * </p>
 * 
 */
public class WidgetSpotlightView extends CyneZaHighlightIssueView implements IssueService.IssueCallback {

    /**
     * Holds the loading overlay. setModel shows it, and it is hidden once a fetch fails, the type
     * is unknown, or the access check answers.
     */
    private ViewGroup loadingContainer;

    /**
     * Error view, filled with an ErrorViewModel only when it is shown.
     */
    private BaseListNoContentItemView noContentView;

    /**
     * Created in initLoader; loadContent calls it for both the category and the issue fetch.
     */
    private IssueService dataLoader;

    /**
     * Widget being shown. resolveValue, loadContent, updateBundleName and onResult all read it, so
     * setModel must run before any of them.
     */
    private LabelledWidget model;

    /**
     * Built lazily, so the cover, issue name, subtitle and title name all share one instance.
     */
    private View.OnClickListener clickListener;

    /**
     * Id from the last resolveValue lookup. setModel sets it back to null, so an id from one model
     * is never reused for the next.
     */
    private String cachedValue;

    /**
     * <p>
     * Constructor for WidgetSpotlightView.
     * </p>
     * 
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     */
    public WidgetSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used by resolveValue to look up the id from the model and the loaded issue.
     */
    protected WidgetActionHandler spotlightHelper = new WidgetActionHandler();

    /**
     * Replaces the stop action of the highlight buttons: it opens the subscription screen for the
     * loaded issue's title bundle instead.
     */
    protected class SpotlightButtonsListener extends CyneZaHighlightIssueView.HighlightButtonsListenerImpl {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStop() {
            // Reads issueKiosk from the outer view, so this needs an issue to be loaded first.
            SubscriptionLauncher.getInstance().openForTitle(
                    getContext(),
                    WidgetSpotlightView.this.issueKiosk.getTitleBundleId(),
                    DeeplinkType.se_spotlightReference.name());
        }

    }

    /**
     * A new listener is returned on each call; it has no state of its own.
     */
    @Override
    protected HighlightButtonsListener getButtonsListener() {
        return new SpotlightButtonsListener();
    }

    /**
     * Creates the listener on first use and caches it in clickListener.
     */
    private OnClickListener getSpotlightClickListener() {
        if (clickListener == null) {
            clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Runs the spotlight request, then points the button view at the issue that is
                    // loaded now.
                    openSpotlight(model);
                    highlightButtonView.setKiosk(issueKiosk);
                }
            };
        }
        return clickListener;
    }

    /**
     * When titleName is a child of rightWrapper but not the first one, it is moved to index 0.
     * Otherwise (first child, or absent, since indexOfChild then returns -1) RelativeLayout rules
     * are changed instead: subject 0 clears titleName's BELOW rule, and issueName and subtitle are
     * anchored below their anchor views.
     */
    private void arrangeViews() {
        if (rightWrapper.indexOfChild(titleName) > 0) {
            rightWrapper.removeView(titleName);
            rightWrapper.addView(titleName, 0);
        } else {
            if (titleName.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams)titleName.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
                ((RelativeLayout.LayoutParams)issueName.getLayoutParams()).addRule(RelativeLayout.BELOW, IdRes.titleAnchor);
                ((RelativeLayout.LayoutParams)subtitle.getLayoutParams()).addRule(RelativeLayout.BELOW, IdRes.subtitleAnchor);
            }
        }
    }

    /**
     * A CATEGORY fetches that category's issues and an ISSUE fetches the single issue; both answer
     * through onIssue. Any other type goes straight to the empty state with NO_ERROR and hides the
     * loader, since no callback will come.
     */
    private void loadContent() {
        if (ItemType.CATEGORY.equals(model.getType())) {
            dataLoader.fetchKioskIssues(model.getTargetId(), this);
        } else if (ItemType.ISSUE.equals(model.getType())) {
            dataLoader.fetchKiosk(model.getTargetId(), this);
        } else {
            showNoContent(true, ConnectionError.NO_ERROR);
            LoadingOverlay.setLoadingVisible(loadingContainer, false);
        }
    }

    /**
     * Hiding only sets GONE and leaves the last error model in place.
     */
    private void showNoContent(boolean show, ConnectionError server) {
        if (show) {
            noContentView.updateModel(new ErrorViewModel(server));
        }
        noContentView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * <p>
     * resolveValue.
     * </p>
     * 
     * @param callback a {@link IdCallback} object.
     */
    public void resolveValue(final IdCallback callback) {
        // The lookup runs only when nothing is cached and an issue is loaded. Otherwise the cached
        // value goes back at once, and it may be null, for example on a click before any issue has
        // loaded. A result found here is cached, so a second click on the same model skips the
        // lookup.
        if (TextUtils.isEmpty(cachedValue) && issueKiosk != null) {
            spotlightHelper.resolveIssueName(model, issueKiosk,
                    new IdCallback() {
                        @Override
                        public void onResult(String id) {
                            cachedValue = id;
                            callback.onResult(id);
                        }
                    });
        } else {
            callback.onResult(cachedValue);
        }
    }

    /**
     * <p>
     * setModel.
     * </p>
     * 
     * @param model a {@link LabelledWidget} object.
     */
    public void setModel(LabelledWidget model) {
        // Resets state for the new model: hides the error view, shows the loader, then starts
        // loading. The loader is hidden in the access-check callback, or right away on the
        // unknown-type and null-issue paths.
        this.model = model;
        // Cleared before loading, so a click during the new load cannot send the old model's id.
        cachedValue = null;

        // The error view is hidden and the loader shown before the fetch starts, so a fast
        // callback cannot be overwritten by this reset.
        showNoContent(false, ConnectionError.NO_ERROR);
        LoadingOverlay.setLoadingVisible(loadingContainer, true);

        // The extra info view is hidden for every spotlight model.
        findViewById(IdRes.extraInfoId).setVisibility(View.GONE);
        // titleName is changed only when label2 has text.
        if (!TextUtils.isEmpty(this.model.getLabel2())) {
            titleName.setVisibility(View.VISIBLE);
            titleName.setText(this.model.getLabel2());
        }
        loadContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onIssue(final IssueKiosk issue, ConnectionError error) {
        // The error view is shown only when this fetch gave no issue and no issue was loaded
        // before; with an earlier issue, the old content stays shown.
        showNoContent(issue == null && issueKiosk == null, error);
        // With an issue, the loader stays up until the access check answers.
        if (issue == null) {
            LoadingOverlay.setLoadingVisible(loadingContainer, false);
        }
        if (issue != null) {

            // The cell is built only after the access check for the issue's title bundle comes
            // back.
            kioskCallbacks.checkIssueAccess(issue.getTitleBundleId(), new IssueKioskCallbacks.TitleErrorCallback() {

                private Title title;

                @Override
                public void onTitleError(Title t, int state, ConnectionError serverError) {
                    LoadingOverlay.setLoadingVisible(loadingContainer, false);

                    // On success with a title, the cover ratio comes from the title's metadata.
                    // Otherwise, while no title has been stored on this callback, a fixed ratio of
                    // 0.8 is used. So a failure that follows a success on the same callback leaves
                    // the current item as it is.
                    if (ConnectionError.isSuccess(serverError) && t != null) {
                        title = t;
                        CellViewFactory factory = new CellViewFactory(getContext(), ViewHelper.getCoverRatio(title
                                .getMetaDatas()));
                        IssueItem item = factory.createIssueItem(issue);
                        updateModel(item);
                    } else if (title == null) {
                        CellViewFactory factory = new CellViewFactory(getContext(),
                                0.8f);
                        IssueItem item = factory.createIssueItem(issue);
                        updateModel(item);
                    }

                    // The issue name is shown in either case, whenever it has text.
                    String name = issue.getName();
                    if (!TextUtils.isEmpty(name)) {
                        issueName.setVisibility(View.VISIBLE);
                        issueName.setText(name);
                    }
                }
            });

        }
    }

    /** {@inheritDoc} */
    @Override
    protected void initLoader() {
        // dataLoader is set here, so loadContent depends on this having run.
        super.initLoader();
        dataLoader = new IssueLoader();
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout preview stops here, so the views below are not looked up or wired.
        if (isInEditMode()) {
            return;
        }

        noContentView = (BaseListNoContentItemView)findViewById(IdRes.noContentId);

        // Issue names may wrap to at most three lines.
        issueName.setSingleLine(false);
        issueName.setMaxLines(3);

        loadingContainer = (ViewGroup)findViewById(IdRes.loadingContainerId);

        // All four views share one listener, so any of them opens the same spotlight.
        cover.setOnClickListener(getSpotlightClickListener());
        issueName.setOnClickListener(getSpotlightClickListener());
        subtitle.setOnClickListener(getSpotlightClickListener());
        titleName.setOnClickListener(getSpotlightClickListener());

        // Runs after the lookups above, since it moves and re-anchors titleName, issueName and
        // subtitle.
        arrangeViews();
    }

    /** {@inheritDoc} */
    @Override
    protected void updateBundleName() {
        // The bundle line is set from label2 only when the subtitle flag is on in config.
        if (getResources().getBoolean(ConfigBooleans.subtitleEnabled)) {
            titleName.setText(model.getLabel2());
        }
    }

    /**
     * <p>
     * openSpotlight.
     * </p>
     * 
     * @param widget a {@link LabelledWidget} object.
     */
    public void openSpotlight(final LabelledWidget widget) {
        // Sends a SubtitledContentBuilder request with a fixed priority of 4, after the id is
        // resolved. Nothing is sent when no builder is registered with ServiceLocator.
        resolveValue(new IdCallback() {
            @Override
            public void onResult(String id) {
                CyneZaManager manager = CyneZaManager.getInstance();
                StoreModelRequestManager requestManager = manager.getControllerFactory().createHelper();
                ContentBuilder builder = ServiceLocator.getInstance().getService(SubtitledContentBuilder.class);
                if (builder != null) {
                    builder.setIssue(issueKiosk)
                            .setTitle(title)
                            .setWidget(widget)
                            .setText(id)
                            .setEntity(widget.getDescriptor())
                            .setMetadata(DeeplinkType.se_spotlightReference.name())
                            .setPriority(4);

                    requestManager.handleRequest(builder);
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onResult(final Title title, final Issue issue, final Source source, final Exception exception,
            final int position) {
        // Like openSpotlight, but it uses the plain ContentBuilder. It also adds the source and
        // the exception, and uses position as the priority. Issue, title and widget come from this
        // view's own fields.
        resolveValue(new IdCallback() {
            @Override
            public void onResult(String cacheKey) {
                CyneZaManager manager = CyneZaManager.getInstance();
                StoreModelRequestManager requestManager = manager.getControllerFactory().createHelper();
                ContentBuilder contentBuilder = ServiceLocator.getInstance().getService(ContentBuilder.class);
                if (contentBuilder != null) {
                    contentBuilder.setIssue(issueKiosk)
                            .setTitle(WidgetSpotlightView.this.title)
                            .setSource(source)
                            .setWidget(model)
                            .setText(cacheKey)
                            .setEntity(model.getDescriptor())
                            .setMetadata(DeeplinkType.se_spotlightReference.name())
                            .setError(exception)
                            .setPriority(position);

                    requestManager.handleRequest(contentBuilder);
                }
            }
        });

    }

}
