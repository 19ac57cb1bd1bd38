/*
 * Hosts a comic player and a page browser in one frame, showing one at a time. The player view
 * with its menu button is attached at start; showPages swaps it for the pages view, and showPlayer
 * swaps back, with pagesVisible recording which set is attached. loadComic hands the comic and
 * starting page to both views and must come before pages or playback are useful. Saved state wraps
 * the current page and scene IDs in a Bundle together with the frame's own state.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;

import app.menu.MenuButton;
import catalog.Catalog;

import com.ralvavan.playerscreen.AFPlayerState;
import com.ralvavan.playerscreen.pagesview.AFViewerPages;
import com.ralvavan.playerscreen.screenview.AFPlayerView;
import com.ralvavan.utils.players.PlayerSettings;

public class PlayerLayout extends FrameLayout implements AFViewerPages.OnPageSelectionListener, AFPlayerView.OnViewerPageListener, PlayerSettings.OnPlayerSettingsListener, View.OnClickListener {

    private AFPlayerView playerView;
    private AFViewerPages viewerPages;
    private MenuButton menuButton;

    private Catalog comic;
    private Context context;
    private String pageId;
    /**
     * The only guard showPages and showPlayer use; adding a view that already has a parent throws,
     * so this flag must stay in step with the children.
     */
    private boolean pagesVisible;

    public PlayerLayout(Context context) {
        super(context);
        this.context = context;
        pagesVisible = false;
        // Builds all three views but attaches only the player and menu button; the pages view
        // waits for showPages.
        initViews();
    }

    private void initViews() {

        playerView = new AFPlayerView(context);
        playerView.setOnViewerPageListener(this);

        viewerPages =  new AFViewerPages(context);
        viewerPages.setOnPageSelectionListener(this);

        menuButton = new MenuButton(context);
        menuButton.setOnClickListener(this);

        addView(playerView);
        addView(menuButton);
    }

    @Override
    public void a(String pageId, String sceneId) {
        playerView.M(pageId, sceneId);
        this.showPlayer();
    }

    public void release(){
        PlayerUtils.logMemoryUsage(this.getClass());

        playerView.J();
        viewerPages.f();

        System.gc();

        PlayerUtils.logMemoryUsage(this.getClass());
    }

    public String getCurrentComicTitle() {
        return (comic != null) ? comic.getSubtitle() : null;
    }

    /**
     * Later checks overwrite earlier ones, so FreeNavigation wins over Pages, which wins over the
     * default GuidedNavigation.
     */
    public AFPlayerState.PlayerScreenMode getPlayerState() {
        AFPlayerState.PlayerScreenMode mode = AFPlayerState.PlayerScreenMode.GuidedNavigation;

        if (isShowingPages()){
            mode = AFPlayerState.PlayerScreenMode.Pages;
        }

        if (playerView.z()){
            mode = AFPlayerState.PlayerScreenMode.FreeNavigation;
        }

        return mode;
    }

    public void closeInfo() {
        if(viewerPages.d()){
            viewerPages.e();
        }
    }

    public void showPages(String pageID) {
        if (!isShowingPages()){
            playerView.K();

            System.gc();
            // Any open info panel is closed before the view is repositioned and attached.
            closeInfo();
            viewerPages.setPosition(pageID);

            // Both player-side views are detached so that only the pages view is visible in the
            // frame.
            removeView(menuButton);
            removeView(playerView);
            addView(viewerPages);

            pagesVisible = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Raised to the top of the frame's z-order before its menu opens so nothing drawn later
        // covers it.
        if (v == menuButton){
            menuButton.bringToFront();
            menuButton.showMenu();
        }
    }

    @Override
    public void onPlayerSettingsChanged(PlayerSettings playerSettings) {
        playerView.setDisplayMask(playerSettings.isDisplayMask());
        playerView.setTrackballActivate(playerSettings.isKeypadActivated());
        playerView.invalidate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the Bundle built in onSaveInstanceState; any other Parcelable
        // throws ClassCastException.
        Bundle bundle = (Bundle) state;
        String pageID = bundle.getString("pageID");
        String sceneID = bundle.getString("sceneID");

        playerView.M(pageID, sceneID);

        Parcelable viewState = bundle.getParcelable("viewState");
        // The frame's own state is unwrapped from the Bundle and handed back to the superclass,
        // mirroring the save.
        super.onRestoreInstanceState(viewState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putString("pageID", playerView.getCurrentPageID());
        bundle.putString("sceneID", playerView.getCurrentSceneID());
        bundle.putParcelable("viewState", superState);
        return bundle;
    }

    public void showPlayer() {
        if (isShowingPages()){
            System.gc();

            removeView(viewerPages);
            // Re-added in the same order as in initViews so the menu button draws above the
            // player.
            addView(playerView);
            addView(menuButton);

            viewerPages.bringToFront();

            viewerPages.g();
            pagesVisible = false;
        }
    }

    public void loadComic(Catalog comic, String pageID, String format, String factor) {
        this.comic = comic;
        this.pageId = pageID;

        //Display the pages
        viewerPages.h(this.comic, this.pageId);

        //Display the current page
        playerView.L(this.comic, this.pageId, format, factor);
        playerView.P();
    }

    @Override
    public void b(String pageID, String sceneID) {
        showPages(pageID);
    }

    /**
     * Reports the flag, not a scan of the current children.
     */
    public boolean isShowingPages() {
        return pagesVisible;
    }

    public String getCurrentPageID() {
        return playerView.getCurrentPageID();
    }

    public String getCurrentSceneID() {
        return playerView.getCurrentSceneID();
    }

    public float getXInFreeNavigation() {
        return playerView.getXInFreeNavigation();
    }

    public float getYInFreeNavigation() {
        return playerView.getYInFreeNavigation();
    }

    public float getZoomInFreeNavigation() {
        return playerView.getZoomInFreeNavigation();
    }

    public boolean isActive() {
        return playerView.A();
    }

    public void reset() {
        playerView.G();
    }
}
