/*
 * Customises the reader toolbar's options menu and click handling. Each prepare pass sets the home
 * indicator, clears the menu and adds a table-of-contents item. Unless the user is a B2B login or
 * has free access, it then asks the favourites provider whether the current title is a favourite
 * and, in that callback, adds favourite and bookmark items whose icons reflect their state.
 * Selecting favourite flips that state and rebuilds the menu, home finishes the activity, and
 * other items go to the reader activity's toolbar handler; preview users get a preview dialog
 * instead of the favourite and default actions. The issue is loaded asynchronously in createView
 * for analytics.
 */
package jp.co.valvilio.magazine.ralvavan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.ToolbarBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.ralvavan.FavoriteTitleProvider;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.DisplayType;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.UiUtil;
import jp.co.valvilio.magazine.util.ViewDisplayHelper;

public class CustomToolbar extends ToolbarBar {

    /**
     * onOptionsItemSelected casts this to ReaderActivity, so the context given to createView must
     * be one.
     */
    private WeakReference<Context> contextRef;
    private Issue issue;

    private void addMenuItem(Menu menu, int menuId, int menuRes, Drawable icon) {
        // Group 0, order 0, always shown as an action.
        menu.add(0, menuId, 0, menuRes).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void addDisplayOptions(Menu menu) {
        // For preview users the menu gets the ENABLE_AND_SHOW_ALPHA_ON_UI display type; this runs
        // after the favourite and bookmark items are added.
        if (LoginManager.getInstance().isPreviewUser()) {
            ViewDisplayHelper.applyDisplayType(menu, DisplayType.ENABLE_AND_SHOW_ALPHA_ON_UI);
        }
    }

    private boolean isCurrentPageBookmarked() {
        // Returns false when there is no reader view or current page; otherwise it asks the
        // document's annotation manager about the current page's location array.
        ReaderView readerView = readerViewReference.get();
        if (readerView != null && readerView.getCurrentPage() != null) {
            return documentReference.get().getAnnotationManager().hasBookmark(readerView.getCurrentPage().getLocationArray());
        }
        return false;
    }

    private void addFavoriteAndBookmark(Menu menu, boolean isFavorite) {
        // Id 50 is matched as favourite in onOptionsItemSelected; id 11 falls through to the
        // default branch.
        addMenuItem(menu, 50, R.string.reader_favorite, favoriteIcon(isFavorite));
        addMenuItem(menu, 11, R.string.reader_bookmark, bookmarkIcon());
        addDisplayOptions(menu);
    }

    private void updateFavorite(boolean result) {
        // result is the state before toggling: false adds the title to favourites, true removes
        // it.
        if (!result) {
            // add to favorite
            FavoriteTitleProvider.Companion.getInstance().addFavorite(getTitleId());
        } else {
            // remove favorite
            FavoriteTitleProvider.Companion.getInstance().removeFavorite(getTitleId());
        }
    }


    public CustomToolbar(Glasspane glasspane) {
        super(glasspane);
    }

    @Override
    public View createView(Context context, String documentPath, AVEDocument document, List<DocumentInfo> documentThumbnailsBrowserBar, ReaderView readerView) {
        // Stored before the base class builds the view, so click handling can reach the activity.
        contextRef = new WeakReference<>(context);
        // The issue loads asynchronously; until its callback runs, issue is null and the favourite
        // and default actions skip issue analytics.
        loadIssue(documentPath);
        return super.createView(context, documentPath, document, documentThumbnailsBrowserBar, readerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ReaderActivity activity = (ReaderActivity)contextRef.get();
        switch (item.getItemId()) {
            case 50: {
                if (LoginManager.getInstance().isPreviewUser()) {
                    UiUtil.getInstance().showPreviewDialog(activity.getSupportFragmentManager());
                } else {
                    toggleFavorite();
                    // Rebuilding the menu sends it through onPrepareOptionsMenu again, which
                    // re-queries the favourite state for the icon.
                    activity.invalidateOptionsMenu();
                    if (issue != null) {
                        // The analytics label is "title name | issue name", sent with the title
                        // id.
                        MagazineAnalytics.INSTANCE.trackViewerCompleteClick(
                                issue.getTitle().getName() + " | " + issue.getName(), issue.getTitle().getId());
                    }
                    ReproHelper.trackFavoriteTitle(ReproHelper.TapFavoriteEvent.TAP_FAVORITE_VIA_VIEWER,
                            RalvavanViewerHelper.ReaderInfo.INSTANCE.getTitle());
                }
                break;
            }
            case android.R.id.home: {
                activity.finish();
                break;
            }
            default: {
                if (LoginManager.getInstance().isPreviewUser()) {
                    UiUtil.getInstance().showPreviewDialog(activity.getSupportFragmentManager());
                } else {
                    // Items 20 and 11 both end up here. Issue analytics are skipped while the
                    // issue is still null, and the Repro event records TAP_BOOKMARK for every item
                    // in this branch.
                    if (issue != null) MagazineAnalytics.INSTANCE.trackViewerClick(issue);
                    activity.onToolbarItemSelected(getView2(), item.getItemId(), null);
                    ReproHelper.trackTapOther(ReproHelper.TapOtherEvent.TAP_BOOKMARK);
                }
                break;
            }
        }
        // Every item is reported as handled.
        return true;
    }

    private void toggleFavorite() {
        // Reads the current favourite state first, then updateFavorite flips it in the callback.
        FavoriteTitleProvider.Companion.getInstance().checkFavorite(getTitleId(), this::updateFavorite);
    }

    private Drawable bookmarkIcon() {
        // Picks between two drawable resources depending on whether the current page is
        // bookmarked.
        int iconResId = isCurrentPageBookmarked() ?
                2131231345 : 2131231346;
        return getIcon(iconResId, R.string.reader_bookmark);
    }

    private Drawable favoriteIcon(boolean binding) {
        int iconResId = binding ?
                2131231349 : 2131231350;
        return getIcon(iconResId, R.string.reader_favorite);
    }

    private Drawable tocIcon() {
        return getIcon(2131231353, R.string.reader_toc);
    }

    private Drawable getIcon(int resId, int attribute) {
        return UiUtil.getInstance().createIconDrawable(resId, attribute);
    }

    private void loadIssue(String id) {
        // The document path is turned into an issue id before the lookup.
        IssueProvider.getInstance().getIssueById(DisplayTextUtil.getIssueId(id), this::onIssueLoaded);
    }

    private void onIssueLoaded(Issue issue, LoadListener.LoadStatus loadStatus, RemException remException) {
        // Status and exception are ignored; whatever issue the callback supplies is kept.
        this.issue = issue;
    }

    private String getTitleId() {
        // The title comes from the shared ReaderInfo, not from the loaded issue.
        return RalvavanViewerHelper.ReaderInfo.INSTANCE.getTitle().getId();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ActionBar actionbar = ((AppCompatActivity)(this.getView2().getContext())).getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeAsUpIndicator(2131231344);
        }
        // Cleared on each pass so repeated prepares do not duplicate items.
        menu.clear();

        addMenuItem(menu, 20, R.string.reader_toc, tocIcon());
        // B2B and free-access users see only the TOC item.
        if (LoginManager.getInstance().isB2bLoggedIn() || LoginManager.getInstance().isFreeAccessAvailable()) {
            return true;
        }
        // Favourite and bookmark items are added inside the callback, once the favourite state is
        // known.
        FavoriteTitleProvider.Companion.getInstance().checkFavorite(getTitleId(), result -> addFavoriteAndBookmark(menu, result));
        return true;
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
        super.onThemeChanged(theme);
        // The toolbar background follows the theme's background colour, passed through scaleAlpha
        // with a factor of 1.0.
        this.getToolbarView().setBackgroundColor(AQColorUtils.scaleAlpha(theme.getBackgroundColor(), 1.0F));
    }

}
