/*
 * Drives the row of issue action buttons on an issue detail screen: one primary button plus
 * optional left and right buttons, each given a label, visibility, enabled state and click action
 * from the state of an IssueKiosk and its content and preview sources. init must run first to
 * supply the purchase manager, listener and transition root, because later calls use them without
 * null checks. setKiosk, refreshKiosk or a change to VISIBLE then lead to updateButtons, which
 * picks a ButtonEnum for each slot. Clicks and the autoStart flag call the purchase manager to
 * buy, download, read or cancel, and its callbacks return here to re-enable buttons, show
 * snackbars or open the reader. Button types are stored as view tags, so lookups by tag and the
 * enabled-state refresh depend on each bind storing the current type.
 */
package com.ralvavan.cyneza.view.detailview.issue;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.support.CacheDirs;
import app.support.QuestionCallback;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.manager.memory.MemoryFileCache;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.view.SKSnackbar;

import callback.ProductCallback;
import dialog.IssueAlreadyBoughtDialog;
import sizeformat.ByteSizeFormat;
import app.kiosk3.IssueKioskUtils;
import app.kiosk5.ProductProvider;
import kiosk2.IssueKioskCallbacks;
import app.kiosk.download.KioskSource;
import app.cyneza.CyneZaManager;
import app.theme.ColorTheme;
import app.ui.util.ViewHelper;

import res.ColorRes;
import res.ConfigBooleans;
import resources.DimenRes;
import res.IdRes;
import res.KioskSearchLayouts;
import res.LayoutElementItem;
import res.StringRes;
import res.StyleableResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Passes itself as HighlightButtonView.this to openIssue, downloadIssue and readIssue on the
 * purchase manager, so those operations can report back through onStarted, onFailed, onSuccess,
 * onError, onCompleted and onCancelled.
 */
public class HighlightButtonView extends LinearLayout implements QuestionCallback, IssueKioskCallbacks.DownloadCallback, IssueKioskCallbacks.ErrorCallback
{
    /**
     * Each constant names one action a button slot can show; NONE hides the slot.
     */
    protected enum ButtonEnum
    {
        NONE, READ, DOWNLOAD, DOWNLOADING, BUY, LOGIN, GET_PREVIEW, READ_PREVIEW, DELETE_PREVIEW, SUBSCRIPTION, DELETE, CANCEL;

        /**
         * Enum constants are single shared instances, so this flag is shared by every
         * HighlightButtonView in the process; setRestrictedAccessControls rewrites it for most
         * constants on each updateButtons, and updateSubscribeButton can set it for SUBSCRIPTION.
         */
        private boolean isRestricted = false;

        public boolean isRestricted() {
            return isRestricted;
        }

        public void setRestricted(boolean isRestricted) {
            this.isRestricted = isRestricted;
        }
    }

    /**
     * Root given to TransitionManager.beginDelayedTransition when a side button appears or
     * disappears; set by setupTransitions.
     */
    protected ViewGroup transitionRoot;
    /**
     * Created in onAttachedToWindow or setupTransitions and set to null on detach, when its
     * listener is also removed.
     */
    protected Transition transition;
    protected Transition.TransitionListener transitionListener;

    protected IssueKiosk kiosk;
    protected KioskSource contentItem;
    protected KioskSource previewItem;
    protected HighlightButtonsListener listener;
    protected IssueKioskCallbacks purchaseManager;
    /**
     * Filled from the requestIssues callback, or forced to true for an acquired linking kiosk;
     * subscriptionOffered decides whether the right slot shows SUBSCRIPTION, and subscriber steers
     * the linking branches.
     */
    private boolean subscriptionOffered;
    private boolean subscriber;
    /**
     * When true, setPrimaryButton performs the chosen primary action at once instead of waiting
     * for a click; set by refreshKioskOnShow and cleared by resetPending.
     */
    private boolean autoStart;

    /**
     * Kept true from start or resume until pause, end or cancel by the listener from
     * createTransitionListener, so updateButtons does not begin a second delayed transition while
     * one runs.
     */
    protected boolean transitionRunning = false;
    /**
     * Button types held back from display; only SUBSCRIPTION is added or removed here, and while
     * it is present updateButtons leaves the right slot untouched.
     */
    protected Set<ButtonEnum> hiddenButtons = new HashSet<>();

    protected boolean downloadPending = false;
    /**
     * Null until the first load that finds a source; the setters only report a change once a
     * previous value exists, so the first load never opens the reader.
     */
    Boolean contentReadable = null;
    Boolean previewReadable = null;
    /**
     * Set once onReadableChanged has opened a reader, after which onStarted no longer opens one
     * through onSourceChanged.
     */
    Boolean suppressed = false;

    /**
     * Views from the inflated layout; their tags hold the ButtonEnum bound to them last.
     */
    protected SimpleButtonView primaryButton;
    protected SimpleButtonView leftButton;
    protected SimpleButtonView rightButton;

    /**
     * Only builds and styles the views; nothing works until init supplies the purchase manager and
     * listener.
     */
    public HighlightButtonView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initViews(attrs);
    }

    /**
     * Receives the result of purchaseManager.requestIssues; both flags must be stored before
     * updateButtons, which reads them.
     */
    private void applyKioskState(IssueKiosk issue, boolean subscriptionOffered, boolean subscriber)
    {
        this.subscriptionOffered = subscriptionOffered;
        this.subscriber = subscriber;

        updateButtons(issue);
    }

    /**
     * Logic of reading issue
     */
    private void handleReadAction()
    {
        // Linking kiosks: subscribers read acquired readable content, download acquired content
        // that is not yet readable, and otherwise go to purchase; non-subscribers go either to a
        // product fetch that ends in a subscription request or, when a linking package name is
        // configured, to openIssueViewer with that name. Other kiosks always read through
        // handleFallback.
        if (isLinking())
        {
            if (subscriber)
            {
                // Example: subscriber, kiosk acquired, content not readable leads to
                // startDownload; kiosk not acquired leads to startPurchase.
                if (kiosk.isAcquired() && contentItem.isReadable())
                {
                    handleFallback();
                }
                else if (kiosk.isAcquired() && !contentItem.isReadable())
                {
                    startDownload();
                }
                else
                {
                    startPurchase();
                }
            }
            else
            {
                if (subscriber && contentItem != null && contentItem.isReadable())
                {
                    handleFallback();
                }
                else
                {
                    // With no linking package name configured, the title's products are fetched
                    // and the subscription request follows once they arrive; the returned list is
                    // not checked here, unlike the SUBSCRIPTION click, and a fetch error ends
                    // silently.
                    String packageId = getResources().getString(StringRes.linking_app_package);
                    if (TextUtils.isEmpty(packageId))
                    {
                        ProductProvider provider = new ProductProvider(getContext());
                        provider.fetchProducts(Collections.singletonList(kiosk.getTitleBundleId()), new ProductCallback()
                        {
                            @Override
                            public void onProducts(String nid, List<Product> products)
                            {
                                listener.onSubscriptionRequested();
                            }

                            @Override
                            public void error(String nid)
                            {
                            }
                        });
                    }
                    else
                    {
                        purchaseManager.openIssueViewer(getContext(), packageId);
                    }
                }
            }
        }
        else
        {
            handleFallback();
        }
    }

    private void handleFallback()
    {
        // Opens the content reader, which only happens while the window is visible (see
        // openReader); in compatibility mode a download is also started right after.
        openContent();
        if (KioskKitController.compatibilityMode)
        {
            startDownload();
        }
    }

    private void updateButtons(IssueKiosk issue)
    {
        // A null or unbound issue is ignored, and the previous kiosk and buttons stay as they are.
        if (issue == null || !issue.isBinded())
        {
            return;
        }

        kiosk = issue;
        // Restriction is recomputed on each update: for an acquired issue READ, DOWNLOAD, BUY,
        // DELETE, CANCEL and SUBSCRIPTION are cleared here, while an unacquired restricted issue
        // shows the restricted label on each of them.
        setRestrictedAccessControls(kiosk.isRestrictedAccess() && !kiosk.isAcquired());

        // Content requires the user to be authenticated
        if (!purchaseManager.isDownloading() && CollectionsUtils.optBooleanFromMap(kiosk.getMetaDatas(), "requireAuthentication", false))
        {
            // While no download runs and the metadata flag requireAuthentication is true, only the
            // primary slot is set to LOGIN; the side slots keep their previous state.
            setPrimaryButton(ButtonEnum.LOGIN);
            return;
        }

        // Sources are loaded before the decision below; loading can itself open the reader when a
        // source has just become readable.
        loadContentItem();
        loadPreviewItem();
        updateEnabledState();

        // Both slots stay NONE, and so hidden, unless a branch below picks a type.
        ButtonEnum primary = ButtonEnum.NONE;
        ButtonEnum left = ButtonEnum.NONE;

        // Owned-issue path, decided by the content source. Example: not downloading, readable,
        // cached file reported as 12 bytes gives primary READ and left DELETE; a size of 0 gives
        // READ with no left button.
        if (kiosk.isAcquired() || (contentItem != null && contentItem.isPurchased()))
        {
            // The listener hears about the content source before the null check below, so it can
            // receive null here.
            listener.onSourceLoaded(contentItem);

            if (contentItem != null)
            {
                // content is downloading
                if (contentItem.isDownloading())
                {
                    // While downloading, a readable source can already be read, and CANCEL is
                    // offered beside it.
                    if (contentItem.isReadable())
                    {
                        primary = ButtonEnum.READ;
                    }
                    else
                    {
                        primary = ButtonEnum.DOWNLOADING;
                    }
                    left = ButtonEnum.CANCEL;

                }
                else
                {
                    if (contentItem.isReadable())
                    {
                        primary = ButtonEnum.READ;
                        // check if content is downloaded
                        String path = CacheDirs.getIssuesPath(getContext(), MemoryFileCache.buildCachePath(kiosk, contentItem));
                        File f = new File(path);

                        if (ByteSizeFormat.fileSize(f) > 0)
                        {
                            left = ButtonEnum.DELETE;
                        }
                    }
                    else
                    {
                        if (downloadPending)
                        {
                            startDownload();
                        }

                        // Owned but not readable shows DOWNLOAD, except that a subscribed linking
                        // kiosk shows READ and un-hides the subscription slot.
                        primary = ButtonEnum.DOWNLOAD;

                        if (isLinking())
                        {
                            if (subscriber)
                            {
                                removeHidden(ButtonEnum.SUBSCRIPTION);
                                primary = ButtonEnum.READ;
                            }
                        }
                    }
                }
            }
            else
            {
                // Owned issue without a content source: no type is chosen, so both slots end as
                // NONE and a snackbar appears on the activity's content view; the context must be
                // an Activity for this cast.
                SKSnackbar.makeOkSnackBar(((Activity) getContext()).findViewById(android.R.id.content), getResources().getString(StringRes.issue_not_reachable), null, CyneZaManager.getInstance().getKioskTheme().getPrimaryColor()).show();
            }
        }
        else
        {
            // Not owned: linking kiosks show READ and hide or show the subscription slot by
            // subscriber status, while other kiosks show BUY. A preview source then adds
            // READ_PREVIEW when readable and GET_PREVIEW otherwise.
            if (isLinking())
            {
                if (subscriber)
                {
                    removeHidden(ButtonEnum.SUBSCRIPTION);
                }
                else
                {
                    addHidden(ButtonEnum.SUBSCRIPTION);
                }
                primary = ButtonEnum.READ;
            }
            else
            {
                primary = ButtonEnum.BUY;
            }

            if (previewItem != null)
            {
                listener.onSourceLoaded(previewItem);

                if (previewItem.isReadable())
                {
                    left = ButtonEnum.READ_PREVIEW;
                }
                else
                {
                    left = ButtonEnum.GET_PREVIEW;
                }
            }
        }

        // beginDelayedTransition has to run before the visibility change it animates, so it comes
        // ahead of setLeftButton; it is skipped when the left slot keeps its visibility.
        if (!transitionRunning && isVisibilityChanged(leftButton, left))
        {
            TransitionManager.beginDelayedTransition(transitionRoot, transition);
        }

        setLeftButton(left);
        // With autoStart set, binding the primary slot may start reading, downloading, buying or
        // login at once.
        setPrimaryButton(primary);

        // update the subscription button
        if (!hiddenButtons.contains(ButtonEnum.SUBSCRIPTION))
        {
            // Example: subscriptionOffered false makes right NONE and hides the slot even for a
            // subscriber; updateSubscribeButton then finds no SUBSCRIPTION tag and does nothing.
            ButtonEnum right = ButtonEnum.NONE;
            if (subscriptionOffered)
            {
                right = ButtonEnum.SUBSCRIPTION;
            }

            if (!transitionRunning && isVisibilityChanged(rightButton, right))
            {
                TransitionManager.beginDelayedTransition(transitionRoot, transition);
            }

            setRightButton(right);
            updateSubscribeButton(subscriber);

        }
    }

    private void loadContentItem()
    {
        // Looks up the content source for the current kiosk and passes its readability to
        // setContentReadable, which may open the reader on a false-to-true change; a null result
        // leaves contentReadable unchanged.
        contentItem = IssueKioskUtils.findSource(getContext(), kiosk, SourceInfo.SourceType.CONTENT);
        if (contentItem != null)
        {
            setContentReadable(contentItem.isReadable());
        }
    }

    private void loadPreviewItem()
    {
        // Same as loadContentItem, for the preview source.
        previewItem = IssueKioskUtils.findSource(getContext(), kiosk, SourceInfo.SourceType.PREVIEW);
        if (previewItem != null)
        {
            setPreviewReadable(previewItem.isReadable());
        }
    }

    private void confirmDelete()
    {
        // Asks for confirmation: only an OK disables the buttons and calls cancelDownload for the
        // kiosk, and dismissing the dialog does nothing. Used by both DELETE and DELETE_PREVIEW.
        DialogUtils.showSimpleQuestionDial(getContext(), LayoutElementItem.question_dialog, 0, getResources().getString(StringRes.delete_dialog_title), getResources().getString(StringRes.delete_dialog_message), getResources()
                .getString(StringRes.delete_dialog_confirm), getResources().getString(StringRes.delete_dialog_cancel), new DialogUtils.SimpleQuestionListener()
        {

            @Override
            public void dialogResponse(boolean ok, Object object)
            {
                if (ok)
                {
                    disableButtons();
                    purchaseManager.cancelDownload(kiosk);

                }
            }

            @Override
            public void dialogCancelled(Object object)
            {
            }
        }, null);
    }

    private void setContentReadable(boolean readable)
    {
        // previous is unboxed for the comparison with the primitive, so values are compared, and a
        // null previous on the first load skips the notification. Example: false, then true, calls
        // onReadableChanged(contentItem, true).
        Boolean previous = contentReadable;

        contentReadable = readable;
        if (previous != null && previous != readable)
        {
            onReadableChanged(contentItem, readable);
        }
    }

    private void setPreviewReadable(boolean readable)
    {
        // Same change detection as setContentReadable, for the preview source.
        Boolean previous = previewReadable;
        previewReadable = readable;
        if (previous != null && previous != readable)
        {
            onReadableChanged(previewItem, readable);
        }
    }

    /**
     * The theme color is used only when darkColor is requested and the context provides a theme.
     * Otherwise the CyneZa primary dark color is used.
     */
    public static int resolveButtonColor(boolean darkColor, Context context)
    {
        if (darkColor == true && context instanceof ColorTheme.ThemeProvider)
        {
            // The app's main_color resource is handed to the provider's theme, and its resolved
            // main color is returned.
            return ((ColorTheme.ThemeProvider) context).getTheme2().resolveMainColor(ContextCompat.getColor(context, ColorRes.main_color));
        }
        return CyneZaManager.getInstance().getKioskTheme().getPrimaryDarkColor();
    }

    private void initViews(AttributeSet attrs)
    {
        // Inflates the button layout into this LinearLayout and stacks it vertically; the three
        // ids must exist in it, since later code uses the views without null checks.
        inflate(getContext(), KioskSearchLayouts.highlight_button_view, this);
        setOrientation(LinearLayout.VERTICAL);

        primaryButton = (SimpleButtonView) findViewById(IdRes.primary_button);
        leftButton = (SimpleButtonView) findViewById(IdRes.left_button);
        rightButton = (SimpleButtonView) findViewById(IdRes.right_button);

        // Don't waste time calculating things for Layout preview
        if (isInEditMode())
        {
            return;
        }

        // Start state: only the primary button shows until updateButtons picks side button types.
        primaryButton.setVisibility(VISIBLE);
        leftButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);

        if (attrs != null)
        {
            // The iconColor attribute tints all three icons, with 0xFFFF0000 used when the
            // attribute is missing; recycle in finally releases the TypedArray even if a call
            // throws.
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, StyleableResources.HighlightButtonView, 0, 0);
            try
            {
                int iconColor = a.getColor(StyleableResources.HighlightButtonView_iconColor, 0xFFFF0000);
                primaryButton.setColorFilter(iconColor);
                leftButton.setColorFilter(iconColor);
                rightButton.setColorFilter(iconColor);
            }
            finally
            {
                a.recycle();
            }
        }

        if (isInEditMode())
        {
            return;
        }

        // Sets the enabled and gray disabled text colors for the three buttons.
        applyTextColors();
    }

    private void startPurchase()
    {
        // Buying needs a content source, and without one only a snackbar is shown; for an acquired
        // kiosk nothing is started here.
        if (contentItem != null)
        {
            if (!kiosk.isAcquired())
            {
                // Content requires the user to be authenticated: request login
                if (!purchaseManager.isDownloading() && CollectionsUtils.optBooleanFromMap(kiosk.getMetaDatas(), "requireAuthentication", false))
                {
                    // Same authentication rule as updateButtons, but here the listener is asked
                    // for login instead of the button being switched.
                    listener.onLoginRequested();
                }
                else if (ViewHelper.checkInternetAndShowSnackbar(this))
                {
                    // Buttons are disabled before the purchase opens; updateEnabledState in the
                    // callbacks turns them back on.
                    disableButtons();
                    purchaseManager.openIssue((AppCompatActivity) getContext(), kiosk, contentItem, HighlightButtonView.this, listener);
                    // A preview download in progress is handed to downloadIssueInBackground and
                    // reported to the listener as a cancel.
                    if (previewItem != null && previewItem.isDownloading())
                    {
                        purchaseManager.downloadIssueInBackground(kiosk, previewItem, listener);
                        listener.onCancel();
                    }
                }
            }

        }
        else
        {
            SKSnackbar.makeOkSnackBar(this, getResources().getString(StringRes.issue_not_reachable), null, CyneZaManager.getInstance().getKioskTheme().getPrimaryColor()).show();
        }

        // Reported to the listener in every case, even when nothing was started.
        listener.onBuyClicked(contentItem, previewItem);
    }

    private void startDownload()
    {
        // When the internet check fails no download starts, yet onDownloadClicked below still
        // fires.
        if (ViewHelper.checkInternetAndShowSnackbar(this))
        {
            disableButtons();
            if (contentItem != null)
            {
                // Outside compatibility mode, any download for the kiosk is cancelled before the
                // new one is requested.
                if (!KioskKitController.compatibilityMode)
                {
                    purchaseManager.cancelDownload(kiosk);
                }
                purchaseManager.downloadIssue(kiosk, contentItem, HighlightButtonView.this, listener);
            }
        }

        listener.onDownloadClicked(contentItem);
    }

    protected void openReader(KioskSource item)
    {
        // Readers only open while the window is visible, so callbacks or refreshes while hidden
        // launch nothing; in that case the buttons stay enabled and no click is reported.
        if (getWindowVisibility() == VISIBLE)
        {
            disableButtons();
            purchaseManager.readIssue(kiosk, (AppCompatActivity) getContext(), item, null, HighlightButtonView.this, listener);

            // Both sources are reported, even when item is the preview.
            listener.onReadClicked(contentItem, previewItem);
        }
    }

    protected void onReadableChanged(KioskSource kiosk, boolean readable)
    {
        // Only a change to readable acts: it sets suppressed and opens the given source, whether
        // content or preview.
        if (readable)
        {
            suppressed = true;
            openReader(kiosk);
        }
    }

    /**
     * Set colors of text from primary theme or from application's resources
     */
    public void applyTextColors()
    {
        // Primary text uses resolveButtonColor with the use_theme_color flag, the side buttons use
        // button_text_color, and all turn gray when disabled.
        int enabled = resolveButtonColor(getResources().getBoolean(ConfigBooleans.use_theme_color), getContext());
        int disabled = Color.GRAY;

        ColorStateList primaryButtonTextColor = createColorStateList(enabled, disabled);
        enabled = ContextCompat.getColor(getContext(), ColorRes.button_text_color);

        disabled = Color.GRAY;
        ColorStateList buttonTextColor = createColorStateList(enabled, disabled);
        setButtonTextColors(primaryButtonTextColor, buttonTextColor);
    }

    /**
     * Create color state list if
     * 
     * @param enabledColor
     *            is enabled
     * @param disabledColor
     *            otherwise
     * @return the created
     */

    public ColorStateList createColorStateList(int enabledColor, int disabledColor)
    {
        // ColorStateList uses the first state set that matches, so the disabled entry must come
        // first; the empty set matches any state and serves as the enabled fallback.
        int[][] states = new int[][] {{-android.R.attr.state_enabled}, // disabled
                new int[] {}, // default enabled state
        };

        int[] colors = new int[] {disabledColor, enabledColor};

        return new ColorStateList(states, colors);
    }

    /**
     * Set text colors for all buttons
     * 
     * @param primaryButtonTextColor
     * @param buttonTextColor
     */

    public void setButtonTextColors(ColorStateList primaryButtonTextColor, ColorStateList buttonTextColor)
    {
        primaryButton.getTextView().setTextColor(primaryButtonTextColor);
        leftButton.getTextView().setTextColor(buttonTextColor);
        rightButton.getTextView().setTextColor(buttonTextColor);
    }

    protected void bindButton(final SimpleButtonView button, final ButtonEnum type)
    {
        // Besides showing or hiding the slot, this stores the tag that findViewWithTag,
        // setButtonEnabled and updateEnabledState read back later.
        button.setVisibility(type == ButtonEnum.NONE ? View.GONE : View.VISIBLE);
        button.setTag(type);
        // Restricted types stay visible but are neither enabled nor clickable.
        button.setEnabled(!type.isRestricted());
        button.setClickable(!type.isRestricted());
        bindButtonText(button, type);
    }

    protected void bindButtonText(final SimpleButtonView button, final ButtonEnum type)
    {
        Resources resources = getResources();

        // A restricted type gets only the restricted label and returns before the click listener
        // below, so the view keeps its earlier listener while disabled and unclickable.
        if (type.isRestricted)
        {
            button.getTextView().setText(getResources().getString(StringRes.issue_btn_restricted));
            return;
        }
        else
        {

            // Types without a case here, such as NONE, keep their previous text.
            switch (type)
            {
                case GET_PREVIEW:
                    button.getTextView().setText(resources.getString(StringRes.download_preview));
                    break;
                case READ_PREVIEW:
                    button.getTextView().setText(resources.getString(StringRes.read_preview));

                    break;
                case DELETE_PREVIEW:
                    button.getTextView().setText(resources.getString(StringRes.delete));
                    break;
                case CANCEL:
                    button.getTextView().setText(resources.getString(StringRes.cancel));
                    break;
                case DELETE:
                    button.getTextView().setText(resources.getString(StringRes.delete));
                    break;
                case SUBSCRIPTION:
                    button.getTextView().setText(resources.getString(StringRes.open_my_app));
                    break;
            }
        }
        // The listener captures type, so each rebind replaces it with one for the new type; NONE
        // has no case, and clicking it does nothing.
        button.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                switch (type)
                {
                    case GET_PREVIEW:
                        // The download only starts online and when a preview exists that is not
                        // yet readable, yet onGetPreviewClicked is reported either way;
                        // READ_PREVIEW is then disabled while the download runs.
                        if (ViewHelper.checkInternetAndShowSnackbar(HighlightButtonView.this) && (previewItem != null && !previewItem.isReadable()))
                        {
                            disableButtons();
                            purchaseManager.downloadIssue(kiosk, previewItem, HighlightButtonView.this, listener);
                            setButtonEnabled(ButtonEnum.READ_PREVIEW, false);
                        }
                        listener.onGetPreviewClicked(previewItem);

                        break;
                    case READ_PREVIEW:
                        // Buttons are disabled even when there is no preview to read; they come
                        // back on through updateEnabledState in a callback or the next update.
                        disableButtons();
                        if (previewItem != null)
                        {
                            purchaseManager.readIssue(kiosk, (AppCompatActivity) getContext(), previewItem, null, HighlightButtonView.this, listener);
                        }
                        listener.onReadPreviewClicked(previewItem);

                        break;
                    case DELETE_PREVIEW:
                        confirmDelete();
                        listener.onDeletePreviewClicked();

                        break;
                    case CANCEL:
                        // CANCEL hands the content download to downloadIssueInBackground and
                        // reports a cancel; it does not call cancelDownload.
                        disableButtons();
                        purchaseManager.downloadIssueInBackground(kiosk, contentItem, listener);
                        listener.onCancel();

                        break;
                    case DELETE:
                        // Deletion goes through confirmDelete, and onDeleteClicked is reported
                        // whether or not the user confirms.
                        confirmDelete();
                        listener.onDeleteClicked();

                        break;
                    case SUBSCRIPTION:
                        // Unlike the READ path for linking kiosks, a subscription is only
                        // requested when the fetch returns at least one product; fetch errors are
                        // ignored.
                        ProductProvider provider = new ProductProvider(getContext());
                        provider.fetchProducts(Collections.singletonList(kiosk.getTitleBundleId()), new ProductCallback()
                        {
                            @Override
                            public void onProducts(String nid, List<Product> products)
                            {
                                if (products != null && !products.isEmpty())
                                {
                                    listener.onSubscriptionRequested();
                                }
                            }

                            @Override
                            public void error(String nid)
                            {
                            }
                        });
                        break;
                }
            }
        });

    }

    public void setKiosk(final IssueKiosk kiosk)
    {
        // A plain set clears autoStart, so binding a kiosk never starts an action on its own.
        resetPending();
        updateButtons(kiosk);
    }

    public void refreshKiosk(final IssueKiosk kiosk)
    {
        // A null kiosk is ignored, which also covers visibility changes before any kiosk was set.
        if (kiosk == null)
        {
            return;
        }

        // An acquired linking kiosk counts as offered and subscribed without asking the purchase
        // manager.
        if (kiosk.isAcquired() && isLinkingKiosk(kiosk))
        {
            subscriptionOffered = true;
            subscriber = true;
            updateButtons(kiosk);
            return;
        }
        // Otherwise both flags come from requestIssues and are applied in its callback, and the
        // buttons update when it runs.
        purchaseManager.requestIssues(kiosk.getTitleBundleId(), isLinkingKiosk(kiosk), (offered, subscribed) -> {
            applyKioskState(kiosk, offered, subscribed);
        });
    }

    public void refreshKioskOnShow(final IssueKiosk kiosk)
    {
        // autoStart is set before refreshing so the primary type chosen by the update performs its
        // action; it stays set until resetPending, so a later refreshKiosk before then can trigger
        // it again.
        autoStart = true;
        refreshKiosk(kiosk);
    }

    @Override
    public void onQuestion(int i, String params, String bundleId, DialogUtils.SimpleQuestionListener listener)
    {
        // params and bundleId take the places that confirmDelete uses for title and message, with
        // yes/no labels, and the caller's listener receives the answer.
        DialogUtils.showSimpleQuestionDial(getContext(), LayoutElementItem.question_dialog, 0, params, bundleId, getContext().getString(StringRes.question_yes), getContext().getString(StringRes.question_no), listener, null);
    }

    @Override
    public void onStarted(String sourceId)
    {
        // A started operation re-enables the buttons; outside compatibility mode, and unless a
        // readable change already opened a reader, the reader opens for the matching source.
        updateEnabledState();
        if (!KioskKitController.compatibilityMode && !suppressed)
        {
            onSourceChanged(sourceId);
        }

    }

    @Override
    public void onFailed(String sourceId, final Exception e)
    {
        // Re-enables the buttons, then shows a disk space message for NotEnoughSpaceDiskException
        // and a generic abort message for any other exception, including null.
        updateEnabledState();
        // Disk space error
        if (e instanceof IHttpDownloadUtils.NotEnoughSpaceDiskException)
        {
            SKSnackbar.makeOkSnackBar(this, getResources().getString(StringRes.disk_space_alert), null, CyneZaManager.getInstance().getKioskTheme().getPrimaryColor()).show();
        }

        // Other error
        else
        {
            SKSnackbar.makeOkSnackBar(this, getResources().getString(StringRes.download_abort), null, CyneZaManager.getInstance().getKioskTheme().getPrimaryColor()).show();
        }

    }

    protected void updateSubscribeButton(boolean isSubscriber)
    {
        // The subscription view is found by its tag, so nothing happens when no slot currently
        // holds SUBSCRIPTION.
        SimpleButtonView view = (SimpleButtonView) findViewWithTag(ButtonEnum.SUBSCRIPTION);
        if (view != null)
        {
            view.setIconVisible(isSubscriber);

            if (isSubscriber)
            {
                // For a linking kiosk, SUBSCRIPTION is marked restricted and rebound, which
                // disables the button and sets the restricted label; the text view is then
                // re-enabled and the label replaced with open_my_app_installed, so the text reads
                // normally on a button that cannot be clicked. The flag stays on the shared
                // constant until setRestrictedAccessControls clears it.
                if (isLinking())
                {
                    ButtonEnum.SUBSCRIPTION.setRestricted(true);
                    bindButton(view, ButtonEnum.SUBSCRIPTION);
                    view.getTextView().setEnabled(true);
                }
                view.getTextView().setText(getResources().getString(StringRes.open_my_app_installed));
            }
            else
            {
                view.getTextView().setText(getResources().getString(StringRes.open_my_app));
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The transition is created lazily and the listener is attached only once, so reattaching
        // after onDetachedFromWindow rebuilds both.
        if (transition == null)
        {
            transition = new AutoTransition();
        }

        if (transitionListener == null)
        {

            transitionListener = createTransitionListener();
            transition.addListener(transitionListener);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removes the listener before dropping both references; transitionRoot is kept.
        if (transition != null)
        {
            transition.removeListener(transitionListener);
        }
        transition = null;
        transitionListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Caps the width: when the first measure exceeds highlight_buttons_max_width, the view is
        // measured again at exactly that width. Example: measured 900 px with a 600 px maximum is
        // remeasured at 600 px with the same height spec.
        int widthSize = getMeasuredWidth();
        int maxWidth = getResources().getDimensionPixelOffset(DimenRes.highlight_buttons_max_width);
        if (widthSize > maxWidth)
        {
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    protected void onVisibilityChanged(@androidx.annotation.NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (isInEditMode())
        {
            return;
        }

        // This also fires when an ancestor's visibility changes; becoming visible clears autoStart
        // and refreshes with the current kiosk, which is null before setKiosk.
        if (visibility == VISIBLE)
        {
            resetPending();
            refreshKiosk(kiosk);
        }
    }

    public void disableButtons()
    {
        // Disables all three slots regardless of type; updateEnabledState turns them back on.
        primaryButton.setEnabled(false);
        findViewById(IdRes.left_button).setEnabled(false);
        findViewById(IdRes.right_button).setEnabled(false);
    }

    public void setButtonEnabled(ButtonEnum button, boolean enabled)
    {
        // Restricted types stay disabled whatever enabled asks for.
        boolean buttonEnabled = enabled && !button.isRestricted();
        SimpleButtonView view = (SimpleButtonView) findViewWithTag(button);
        if (view != null)
        {
            view.setEnabled(buttonEnabled);
        }

        // The primary button is also updated when its own tag equals the type.
        if (button.equals(primaryButton.getTag()))
        {
            primaryButton.setEnabled(buttonEnabled);
        }
    }

    public void updateEnabledState()
    {
        // Enable buttons back
        List<SimpleButtonView> buttons = new ArrayList<SimpleButtonView>();
        // Each slot is enabled unless its stored type is restricted, and an untagged button counts
        // as enabled; called after finished, failed or cancelled operations and on each full
        // update.
        buttons.add(primaryButton);
        buttons.add((SimpleButtonView) findViewById(IdRes.left_button));
        buttons.add((SimpleButtonView) findViewById(IdRes.right_button));
        for (SimpleButtonView button : buttons)
        {
            ButtonEnum type = (ButtonEnum) button.getTag();
            button.setEnabled(type == null || !type.isRestricted());
            button.setClickable(type == null || !type.isRestricted());
        }
    }

    protected void setPrimaryButton(final ButtonEnum type)
    {
        Resources resources = getResources();

        // Same tag, enabled and visibility rules as bindButton, with the labels and actions of the
        // primary types below.
        primaryButton.setTag(type);
        primaryButton.setEnabled(!type.isRestricted());
        primaryButton.setClickable(!type.isRestricted());
        primaryButton.setVisibility(type == ButtonEnum.NONE ? View.GONE : View.VISIBLE);

        // Restricted: label only, with no autoStart action and no new click listener.
        if (type.isRestricted)
        {
            primaryButton.getTextView().setText(getResources().getString(StringRes.issue_btn_restricted));
            return;
        }
        else
        {
            switch (type)
            {
                case READ:
                    primaryButton.getTextView().setText(resources.getString(StringRes.read));
                    // With autoStart, choosing a type also performs it: READ runs
                    // handleReadAction, DOWNLOAD startDownload, BUY startPurchase and LOGIN asks
                    // for login.
                    if (autoStart)
                    {
                        handleReadAction();
                    }
                    break;
                case DOWNLOAD:
                    primaryButton.getTextView().setText(resources.getString(StringRes.download));
                    if (autoStart)
                    {
                        startDownload();
                    }
                    break;
                case DOWNLOADING:
                    // Uses the resource-id overload of setText.
                    primaryButton.getTextView().setText(StringRes.downloading);
                    break;
                case BUY:
                    // Label choice: the formatted price when known, else the store label if the
                    // SKU has a product id, else the details label.
                    if (this.kiosk.getPrice() != null)
                    {
                        primaryButton.getTextView().setText(String.format(resources.getString(StringRes.buy), this.kiosk.getPrice()));
                    }
                    else if (this.kiosk.getSku() != null && !TextUtils.isEmpty(this.kiosk.getSku().getProductId()))
                    {
                        primaryButton.getTextView().setText(resources.getString(StringRes.see_store));
                    }
                    else
                    {
                        primaryButton.getTextView().setText(resources.getString(StringRes.details));

                    }

                    if (autoStart)
                    {
                        startPurchase();
                    }
                    break;
                case LOGIN:
                    primaryButton.getTextView().setText(resources.getString(StringRes.detail_info_authenticate_button_text));
                    if (autoStart)
                    {
                        listener.onLoginRequested();
                    }
                    break;
            }
        }

        primaryButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Only READ, DOWNLOAD, BUY and LOGIN act on click; DOWNLOADING and NONE do
                // nothing.
                switch (type)
                {
                    case READ:
                        handleReadAction();
                        break;
                    case DOWNLOAD:
                        startDownload();
                        break;
                    case BUY:
                        startPurchase();
                        break;
                    case LOGIN:
                        listener.onLoginRequested();
                        break;
                }
            }
        });

    }

    public void setRestrictedAccessControls(boolean restrictedAccess)
    {
        // Preview reading and deleting stay available even under restricted access; GET_PREVIEW,
        // LOGIN and DOWNLOADING keep whatever flag they had.
        ButtonEnum.READ.setRestricted(restrictedAccess);
        ButtonEnum.DOWNLOAD.setRestricted(restrictedAccess);
        ButtonEnum.BUY.setRestricted(restrictedAccess);
        ButtonEnum.DELETE.setRestricted(restrictedAccess);
        ButtonEnum.CANCEL.setRestricted(restrictedAccess);
        ButtonEnum.SUBSCRIPTION.setRestricted(restrictedAccess);
        ButtonEnum.READ_PREVIEW.setRestricted(false);
        ButtonEnum.DELETE_PREVIEW.setRestricted(false);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setupTransitions(ViewGroup transitionRoot)
    {
        // Stores the root; a transition created earlier in onAttachedToWindow is kept as is.
        this.transitionRoot = transitionRoot;

        if (transition == null)
        {
            transition = new AutoTransition();
            transitionListener = createTransitionListener();
            transition.addListener(transitionListener);
        }
    }

    public void init(ViewGroup transitionRoot, HighlightButtonsListener listener, IssueKioskCallbacks mng)
    {
        // Must run before any kiosk is bound: updateButtons, the click actions and the callbacks
        // use purchaseManager and listener without null checks.
        purchaseManager = mng;
        this.listener = listener;
        setupTransitions(transitionRoot);
    }

    protected void onSourceChanged(String sourceId)
    {
        // Both checks run, so an id matching both content and preview would open both.
        if (isContentSource(sourceId))
        {
            openContent();
        }
        if (isPreviewSource(sourceId))
        {
            openPreview();
        }
    }

    private boolean isContentSource(String sourceId)
    {
        return contentItem != null && contentItem.getId().equals(sourceId);
    }

    private boolean isLinking()
    {
        return isLinkingKiosk(kiosk);
    }

    private boolean isLinkingKiosk(IssueKiosk kiosk)
    {
        // A kiosk counts as linking only when its product type equals LINKING; null yields false.
        return kiosk == null ? false : "LINKING".equals(kiosk.getProductType());
    }

    private boolean isPreviewSource(String sourceId)
    {
        return previewItem != null && previewItem.getId().equals(sourceId);
    }

    private void resetPending()
    {
        autoStart = false;
    }

    private Transition.TransitionListener createTransitionListener()
    {
        // Every start or resume sets transitionRunning, and every pause, end or cancel clears it.
        return new Transition.TransitionListener()
        {

            @Override
            public void onTransitionStart(Transition transition)
            {
                transitionRunning = true;
            }

            @Override
            public void onTransitionResume(Transition transition)
            {
                transitionRunning = true;
            }

            @Override
            public void onTransitionPause(Transition transition)
            {
                transitionRunning = false;
            }

            @Override
            public void onTransitionEnd(Transition transition)
            {
                transitionRunning = false;
            }

            @Override
            public void onTransitionCancel(Transition transition)
            {
                transitionRunning = false;
            }
        };
    }

    protected void openContent()
    {
        openReader(contentItem);
    }

    protected void openPreview()
    {
        openReader(previewItem);
    }

    protected void removeHidden(final ButtonEnum buttonType)
    {
        hiddenButtons.remove(buttonType);
    }

    protected boolean isVisibilityChanged(final SimpleButtonView button, final ButtonEnum type)
    {
        // Compares the current visibility with the one bindButton would set: GONE for NONE,
        // VISIBLE for any other type.
        return button.getVisibility() != (type == ButtonEnum.NONE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSuccess(String sourceId)
    {
        // Success leads straight into startDownload, with its internet check and click report.
        startDownload();
    }

    @Override
    public void onError(final ConnectionError error)
    {
        // Posted so the UI work runs on the main thread's queue after the current message.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                updateEnabledState();

                // A user cancel stays silent, an already-bought error opens
                // IssueAlreadyBoughtDialog, and any other error shows the connection error
                // snackbar; the buttons are re-enabled in each case.
                boolean cancelTouched = ConnectionError.ConnectionErrorType.UserCancelNoError.equals(error.getType());
                boolean alreadyBought = ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError.equals(error.getType());

                if (!cancelTouched && !alreadyBought)
                {
                    // Other error
                    SKSnackbar.makeOkSnackBar(HighlightButtonView.this, getResources().getString(StringRes.connection_error), null, CyneZaManager.getInstance().getKioskTheme().getPrimaryColor())
                            .show();

                }
                else if (alreadyBought)
                {
                    IssueAlreadyBoughtDialog transactionFailedDialog = new IssueAlreadyBoughtDialog(getContext());
                    transactionFailedDialog.prepare();
                    transactionFailedDialog.show();
                }
            }
        });
    }

    @Override
    public void onCompleted(String sourceId)
    {
        // Finished or cancelled operations only re-enable the buttons; labels change on the next
        // updateButtons.
        updateEnabledState();
    }

    @Override
    public void onCancelled(String sourceId)
    {
        updateEnabledState();
    }

    protected void addHidden(final ButtonEnum buttonType)
    {
        hiddenButtons.add(buttonType);
    }

    protected void setLeftButton(final ButtonEnum type)
    {
        // Side slots go through bindButton, which sets visibility, tag, enabled state, text and
        // click action.
        bindButton(leftButton, type);
    }

    protected void setRightButton(final ButtonEnum type)
    {
        bindButton(rightButton, type);
    }
}
