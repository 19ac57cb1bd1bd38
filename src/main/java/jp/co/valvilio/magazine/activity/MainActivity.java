/*
 * Hosts the app's main screen: the footer buttons swap MainNavFragment screens in the main content
 * area, while the drawer and toolbar menu are built per session mode (preview, member, B2B or
 * guest). onCreate binds the views, wires the drawer, footer and navigation, and shows a first
 * fragment chosen from saved state. onStart either sends a guest to the start screen or registers
 * for logout and push broadcasts, and onResume consumes at most one pending action or deep-link
 * URI. The static currentFragment is shared by showFragment, the analytics calls and state saving.
 * Logout goes from a confirm dialog through device unregistration to a mode-specific logout.
 */
package jp.co.valvilio.magazine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.Nullable;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper;
import jp.co.valvilio.magazine.ralvavan.helper.ViewerLoadingCallback;
import jp.co.valvilio.magazine.fragment.MainNavFragment;
import jp.co.valvilio.magazine.fragment.dialog.CommonMessageDialog;
import jp.co.valvilio.magazine.fragment.dialog.SubscriptionDialogFragment;
import jp.co.valvilio.magazine.fragment.home.HomeFragment;
import jp.co.valvilio.magazine.fragment.listmagazine.ListMagazineFragment;
import jp.co.valvilio.magazine.fragment.mypage.MyPageFragment;
import jp.co.valvilio.magazine.fragment.newhome.NewHomeTabFragment;
import jp.co.valvilio.magazine.fragment.ranking.RankingFragment;
import jp.co.valvilio.magazine.fragment.search.KeywordSearchFragment;
import auth.AuthService;
import jp.co.valvilio.magazine.navigation.NavigationHelper;
import jp.co.valvilio.magazine.model.MemberInfo;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.provider.NewsSettings;
import session.UserSessionHolder;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.provider.api.RingApi;
import app.api.response.BaseResponse;
import jp.co.valvilio.magazine.service.PushNotificationService;
import jp.co.valvilio.magazine.util.ActionHandler;
import jp.co.valvilio.magazine.util.ViewDisplayHelper;
import jp.co.valvilio.magazine.util.ConstUtil;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.DisplayType;
import jp.co.valvilio.magazine.util.DialogHelper;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.util.SessionManager;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;
import background.BackgroundTask2;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler;
import jp.co.valvilio.magazine.view.CustomProgressDialog;

import retrofit.RetrofitError;

/**
 * Main Activity that acts as a container for Fragments.
 * The main navigation is taken care by this Activity.
 */
public class MainActivity extends BaseToolbarActivity {
    /**
     * Footer tabs, bound in bindViews and restyled by updateFooterSelection whenever a fragment is
     * shown.
     */
    private Button homeButton;
    private Button rankingButton;
    private Button myPageButton;
    private Button listMagazineButton;
    private Button searchButton;
    /**
     * Static, so it outlives a single instance of this activity. It holds the fragment last placed
     * in main_content, which showFragment detaches, the analytics calls read for their page and
     * onSaveInstanceState records.
     */
    private static MainNavFragment currentFragment;
    /**
     * Created in onStart only when a session is logged in, shown when logout is confirmed and
     * dismissed in onStop, so it is null until onStart has run for a logged-in session.
     */
    private CustomProgressDialog loadingDialog;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Registered in onStart only for logged-in sessions and unregistered in onStop, so it reacts
     * only while the activity is started.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // if this is a logout event, open the start screen
            if (LoginManager.logoutAction.equals(action)) {
                SiteCatalystHelper.trackLogout(SiteCatalystHelper.PAGE.LOGOUT);
                openStartScreen();
            }
            // update option menu when we receive a push notification
            else if (PushNotificationService.actionReceivedPushMessage.equals(action)) {
                // Invalidating makes onCreateOptionsMenu run again, so inflateMainMenu picks the
                // news icon from NewsSettings once more.
                invalidateOptionsMenu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run first: the drawer, footer and navigation setup below all read the fields it
        // fills.
        bindViews();

        // setups drawer
        setupDrawerToggle(getToolbar());

        // setups footer
        setFooterClickListeners();

        //  setup navigation drawer
        setupNavigation();

        // clear previous instances of fragment in order to re-attach to it's corresponding part
        if (currentFragment != null) {
            // The static field may still point at a fragment from an earlier instance of this
            // activity. Clearing it keeps showFragment from detaching that old fragment or
            // treating its tag as the page already shown.
            currentFragment = null;
        }
        // setup the bottom footer bar
        showFragment(createFragmentClass(savedInstanceState), null);

        // After recreation the fragment manager restores the dialog tagged "logout" (shown from
        // the drawer menus), but as a new object. Its Runnable actions are therefore set again, or
        // its buttons would do nothing.
        CommonMessageDialog f;
        // Re-attach logout callbacks.
        f = (CommonMessageDialog)getSupportFragmentManager().findFragmentByTag("logout");
        if (f != null) {
            setLogoutCallbacks(f);
        }

        // hide home tab layout for B2B and guest
        hideHomeTabLayout();
        // Runs last so the footer button already has the look that setFooterClickListeners did not
        // set; in preview the button still takes clicks and its handler shows the login-required
        // dialog.
        setupMyPageButton();
    }

    private void setupDrawerToggle(final Toolbar toolbar) {
        // Guest member cannot click on drawer icon
        if (isGuestMode()) {
            // With the drawer locked closed and no ActionBarDrawerToggle created, guests get
            // neither the drawer icon nor a swipe-open drawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // setup the drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,  // DrawerLayout object
                    toolbar,
                    R.string.open_menu,  // "open drawer" description for accessibility
                    R.string.close_menu  // "close drawer" description for accessibility
            ) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    SiteCatalystHelper.trackPage(SiteCatalystHelper.PAGE.MENU);
                    // Reads currentFragment at the moment the drawer opens, so the header click is
                    // tracked against the page then on screen.
                    SiteCatalystHelper.trackHeaderButton(currentFragment.getTrackingPage(), SiteCatalystHelper.HeaderButton.MENU);
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);
            // Aligns the toolbar indicator with the drawer's present open or closed state after
            // the listener is attached.
            drawerToggle.syncState();
        }
    }

    private void bindViews() {
        drawerLayout = ((DrawerLayout) findViewById(R.id.main_drawer));

        homeButton = (Button) findViewById(R.id.footer_home);
        rankingButton = (Button) findViewById(R.id.footer_ranking);
        myPageButton = (Button) findViewById(R.id.footer_my_page);
        listMagazineButton = (Button) findViewById(R.id.footer_list_magazine);
        searchButton = (Button) findViewById(R.id.footer_search);
    }

    private void setupMyPageButton() {
        if (isPreviewMode()) {
            ViewDisplayHelper.applyDisplayType(myPageButton, DisplayType.ENABLE_AND_SHOW_ALPHA_ON_UI);
        }
    }

    private void hideHomeTabLayout() {
        // B2B and guest sessions both hide the home tab strip; preview and member sessions keep
        // it.
        if (isB2bMode() || isGuestMode()) {
            LinearLayout tabLayout = (LinearLayout) findViewById(R.id.home_tab_layout);
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // add the menu to the bar
        if (isPreviewMode()) {
            // Preview is checked before member, and preview and member share the main menu; B2B
            // gets its own, and a guest session inflates nothing, leaving only what the superclass
            // adds.
            inflateMainMenu(menu);
        } else if (isMemberMode()) {
            inflateMainMenu(menu);
        } else if (isB2bMode()) {
            inflateB2bMenu(menu);
        }

        // The superclass result decides whether the menu is shown, so the items inflated above
        // depend on it returning true.
        return super.onCreateOptionsMenu(menu);
    }

    private void inflateB2bMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.b2b_main_bar, menu);
        menu.findItem(R.id.b2b_menu_item_barcode).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The mode is checked again at click time, since the session can change after the
                // menu was inflated.
                if (isB2bMode()) {
                    Navigator.getInstance().openActivity(MainActivity.this, BarCodeActivity.class);
                }
                // Returning false leaves the click unconsumed, so Android still passes it on to
                // onOptionsItemSelected.
                return false;
            }
        });
    }

    private void inflateMainMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_bar, menu);

        // items from the toolbar
        // Guide
        MenuItem item = menu.findItem(R.id.menu_item_guide);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Preview users see the item but get the login-required dialog instead of the
                // guide; others open the guide page and the click is tracked against the current
                // fragment's page.
                if (isPreviewMode()) {
                    showLoginRequiredDialog();
                } else {
                    startActivity(InternalBrowserActivity.createIntent(MainActivity.this, InternalBrowserActivity.PageType.GUIDE));
                    SiteCatalystHelper.trackHeaderButton(currentFragment.getTrackingPage(), SiteCatalystHelper.HeaderButton.GUIDE);
                }
                return false;
            }
        });

        // News
        MenuItem news = menu.findItem(R.id.menu_item_news);
        news.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (isPreviewMode()) {
                    showLoginRequiredDialog();
                } else {
                    openNewsPage();
                    SiteCatalystHelper.trackHeaderButton(currentFragment.getTrackingPage(), SiteCatalystHelper.HeaderButton.NEWS);
                }
                return false;
            }
        });
        // change the icon depending on if there are new unread news
        int iconId;
        NewsSettings newsSettings = NewsSettings.getInstance();
        // Decided each time the menu is built, which is why the push broadcast and onResume
        // invalidate the menu.
        if (newsSettings.isNewsDisabled()) {
            iconId = R.drawable.news_off;
        } else {
            iconId = R.drawable.news_on;
        }
        news.setIcon(iconId);

        // Runs after both items are set up so the display type covers the whole inflated menu.
        updateMenuAlpha(menu);
    }

    private void updateMenuAlpha(Menu menu) {
        // Preview gets the SHOW display type and every other mode reaching here gets HIDE, so
        // reinflating after a login switch restores the other look.
        if (isPreviewMode()) {
            ViewDisplayHelper.applyDisplayType(menu, DisplayType.SHOW_ALPHA_ON_TOOLBAR_MENU);
        } else {
            ViewDisplayHelper.applyDisplayType(menu, DisplayType.HIDE_ALPHA_ON_TOOLBAR_MENU);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // if this is not a logged in user open the start screen
        if (!isLoggedIn()) {
            // For a guest nothing else is set up here, so loadingDialog stays null and the
            // receiver is not registered.
            openStartScreen();
        } else {
            // set up the loading dialog
            loadingDialog = new CustomProgressDialog(this);
            // Not cancelable, so the user cannot dismiss it while the logout request is in flight.
            loadingDialog.setCancelable(false);
            // set up the filter
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(LoginManager.logoutAction);
            intentFilter.addAction(PushNotificationService.actionReceivedPushMessage);

            // register the broadcast receiver
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        // Runs each time the activity leaves the screen, paired with the setup done in onStart.
        super.onStop();
        // dismiss the dialog if exists
        if (loadingDialog != null) {
            // The null check covers guest sessions, for which onStart never created the dialog.
            loadingDialog.dismiss();
        }
        // unregister the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Member sessions that are inactive or trial-only first see the subscription dialog, and
        // the notification prompt follows only after it is confirmed.
        runAfterSubscriptionCheck(new PostLoginAction() {
            @Override
            public void proceed() {
                showAllowNotificationDialog();
            }
        });

        // Rebuilds the toolbar menu so the news icon and preview styling match the current
        // settings and mode.
        invalidateOptionsMenu();

        // handle pending action after navigation state restoration
        if (handlePendingAction()) {
            // At most one pending item is handled per resume, and a pending action is checked
            // before a pending URI. A URI left pending waits for the next resume.
            AppLogger.instance.info("pending action is handled");
        } else if (handlePendingUri()) {
            AppLogger.instance.info("pending uri is handled");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFragment != null) {
            // The class name is read back by createFragmentClass when the activity is recreated,
            // for example after the process is killed.
            String fullyQualifiedName = currentFragment.getClass().getName();
            outState.putString("CurrentFragment", fullyQualifiedName);
        }
    }

    /**
     * Called after navigation state restoration.
     *
     * @return true if pending action is handled
     */
    private boolean handlePendingAction() {
        // Returns false when nothing is pending or the action string maps to no type; the action
        // is then left as it is.
        String action = ActionHandler.getPendingAction();
        if (action != null) {
            ActionHandler.ActionType type = ActionHandler.fromAction(action);
            if (type != null) {
                switch (type) {
                    case LAUNCH_NEWS:
                        openNewsPage();
                        // Each handled type clears the pending action so a later resume does not
                        // replay it.
                        ActionHandler.clearPendingAction();
                        return true;
                    case STORAGE_SETTING_CHANGED:
                        // Cleared before the dialog is shown, so the dialog appears once even if
                        // the activity resumes again while it is up.
                        ActionHandler.clearPendingAction();
                        showStorageSettingChangedDialog();
                        return true;
                    case LAUNCH_APP:
                        // do nothing
                        ActionHandler.clearPendingAction();
                        return true;
                }
            }
        }
        return false;
    }

    private void showStorageSettingChangedDialog() {
        // Shown under the tag "StorageSettingChanged" with only an OK button and no action
        // attached.
        new CommonMessageDialog().setMessage(getString(R.string.pending_message_for_sdcard)).setPositiveLabel(getString(R.string.dialog_ok)).show(getSupportFragmentManager(), "StorageSettingChanged");
    }

    /**
     * Called after navigation state restoration.
     *
     * @return true if pending uri is handled
     */
    private boolean handlePendingUri() {
        // A URI that matchUri cannot parse is not cleared and the method returns false, so it
        // stays pending.
        Uri uri = SchemeHandler.getPendingUri();
        if (uri != null) {
            SchemeHandler.SchemeMatch parsed = SchemeHandler.matchUri(uri);
            if (parsed != null) {
                switch (parsed.getType()) {
                    case OPEN_APP:
                        SchemeHandler.clearPendingUri();
                        return true;
                    case OPEN_NEWS:
                        openNewsPage();
                        SchemeHandler.clearPendingUri();
                        return true;
                    case OPEN_GUIDE:
                        startActivity(InternalBrowserActivity.createIntent(this, InternalBrowserActivity.PageType.GUIDE));
                        SchemeHandler.clearPendingUri();
                        return true;
                    case OPEN_ISSUE_DETAIL: {
                        String issueId = parsed.getParameters().get(SchemeHandler.ParameterType.ISSUE_ID);
                        String titleId = parsed.getParameters().get(SchemeHandler.ParameterType.TITLE_ID);
                        // The issue id wins when both ids are present; with neither, nothing
                        // opens, but the URI is still cleared.
                        if (issueId != null) {
                            Navigator.getInstance().loadAndOpenIssue(this, issueId);
                        } else if (titleId != null) {
                            Navigator.getInstance().loadAndOpenIssueWithCheck(this, titleId);
                        }
                        SchemeHandler.clearPendingUri();
                        return true;
                    }
                    case OPEN_SETTING:
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        SchemeHandler.clearPendingUri();
                        return true;
                    case OPEN_CACHE_MANAGEMENT:
                        // The bundle carries the tab that MyPageFragment should show, taken from
                        // the page-to-tab map in createDeepLinkBundle.
                        showFragment(MyPageFragment.class, createDeepLinkBundle(ConstUtil.Page.MYPAGE_DOWNLOAD_TAB));
                        SchemeHandler.clearPendingUri();
                        return true;
                    case OPEN_RANKING:
                        showFragment(RankingFragment.class, null);
                        SchemeHandler.clearPendingUri();
                        return true;
                    case OPEN_RECOMMENDATION:
                        // forceNew replaces the home tab fragment even when one is already shown,
                        // so the new arguments take effect.
                        showFragment(NewHomeTabFragment.class, createDeepLinkBundle(ConstUtil.Page.HOME_RECOMMENDATION_TAB), true /* force new */);
                        SchemeHandler.clearPendingUri();
                        return true;
                    case OPEN_VIEWER:
                        // Get issue id and anchor location.
                        String issueId = parsed.getParameters().get(SchemeHandler.ParameterType.ISSUE_ID);
                        // The anchor string is wrapped in an AnchorLocation and passed to
                        // openReaderDefault with the issue id.
                        String anchorLocation = parsed.getParameters().get(SchemeHandler.ParameterType.ANCHOR_LOCATION);

                        // Open viewer.
                        RalvavanViewerHelper.openReaderDefault(this, issueId, new com.ralvavan.dp.reader.model.locations.AnchorLocation(anchorLocation), new ViewerLoadingCallback(this));
                        // Cleared once the viewer is asked to open, whatever the result of the
                        // load, which ViewerLoadingCallback handles.
                        SchemeHandler.clearPendingUri();
                        return true;
                }
            }
        }
        return false;
    }

    private void showAllowNotificationDialog() {
        // show confirm dialog if it hasn't been showed yet
        if (!SharedPrefUtil.BOOLEAN_KEY.ALLOW_NOTIFICATION_SHOWN.get()) {
            // The flag is set right after showing, so the prompt appears once however it is
            // dismissed; OK only closes it.
            new CommonMessageDialog().setMessage(getString(R.string.allow_push_notification_dialog_message)).setPositiveLabel(getString(R.string.dialog_ok)).show(getSupportFragmentManager(), "AllowNotificationDialog");

            SharedPrefUtil.BOOLEAN_KEY.ALLOW_NOTIFICATION_SHOWN.set(true);
        }
    }

    private void runAfterSubscriptionCheck(final PostLoginAction action) {
        MemberInfo.Status status = AuthService.getInstance().getMemberStatus();
        // The dialog applies only when the member status is INACTIVE or TRIAL_ONLY and the session
        // is a B2C member; a null status or any other mode runs the action at once.
        if (status != null && (status == MemberInfo.Status.INACTIVE || status == MemberInfo.Status.TRIAL_ONLY)
                && isMemberMode()) {
            // show subscription dialog only once
            if (!SharedPrefUtil.BOOLEAN_KEY.SUBSCRIPTION_DIALOG_SHOWN.get()) {
                // Shown only the first time. After the flag is set, these users take neither
                // branch, so the action does not run for them on later resumes.
                SubscriptionDialogFragment.show(getSupportFragmentManager(),
                        SubscriptionDialogFragment.DialogType.SUBSCRIBE_INFO,
                        SubscriptionDialogFragment.ScreenType.LOGIN, null, null,
                        new SubscriptionDialogFragment.Listener() {
                            @Override
                            public void onConfirmed() {
                                action.proceed();
                            }
                        });
                SharedPrefUtil.BOOLEAN_KEY.SUBSCRIPTION_DIALOG_SHOWN.set(true);
            }
        } else {
            // Every other status or mode runs the follow-up action straight away.
            action.proceed();
        }
    }

    private void setupNavigation() {
        // initialize navigation view
        navigationView = ((NavigationView) drawerLayout.findViewById(R.id.main_navigation));

        // clear navigation menu items
        navigationView.getMenu().clear();

        // The menu was cleared just above, so running this again does not duplicate items. The
        // branch order decides which menu a session gets.
        if (isPreviewMode()) {
            // setup navigation
            setupPreviewNavigation();

        } else if (isMemberMode()) {
            setupMemberNavigation();
        } else if (isB2bMode()) {
            setupB2bNavigation();
        } else if (isGuestMode()) {
            // Guests get no drawer content at all, matching the locked-closed mode set in
            // setupDrawerToggle.
            drawerLayout.closeDrawer(GravityCompat.START);
            navigationView.setVisibility(View.GONE);
        }
    }

    private void setupPreviewNavigation() {
        // inflate new menu
        navigationView.inflateMenu(R.menu.preview_navigation);
        // Preview reuses the member listener, which itself checks isPreviewMode for each item that
        // preview users may not open.
        navigationView.setNavigationItemSelectedListener(createMemberNavListener());

        // apply navigation helper
        NavigationHelper.getInstance().applyTo(navigationView);

        ViewDisplayHelper.applyDisplayType(navigationView, DisplayType.SHOW_ALPHA_ON_DRAWER_MENU);
    }

    private void setupMemberNavigation() {
        // get user info
        User user = UserSessionHolder.getInstance().getUser();

        // With no user in the session the drawer menu stays empty, because the menu was already
        // cleared in setupNavigation.
        if (user != null) {
            // inflate new menu
            navigationView.inflateMenu(R.menu.main_navigation);
            navigationView.setNavigationItemSelectedListener(createMemberNavListener());

            // apply navigation helper
            NavigationHelper.getInstance().applyTo(navigationView);

            // update the account name in the navigation
            navigationView.getMenu().findItem(R.id.menu_account_name).setTitle(user.getDisplayName());
            ViewDisplayHelper.applyDisplayType(navigationView, DisplayType.HIDE_ALPHA_ON_DRAWER_MENU);
        }
    }

    private void setupB2bNavigation() {
        // get user info
        User user = UserSessionHolder.getInstance().getUser();

        if (user != null) {
            // inflate new menu
            navigationView.inflateMenu(R.menu.b2b_main_navigation);
            navigationView.setNavigationItemSelectedListener(createB2bNavListener());

            // apply navigation helper
            NavigationHelper.getInstance().applyTo(navigationView);
            // update the account name in the navigation
            navigationView.getMenu().findItem(R.id.menu_login_name).setTitle(user.getB2BDisplayName());
        }
    }

    /**
     * Sets the title, labels and actions of the confirm dialog. It is used both for new dialogs
     * from the drawer menus and for one restored after recreation.
     */
    private void setLogoutCallbacks(CommonMessageDialog f) {
        // show confirm logout dialog
        f.setTitle(getString(R.string.logout_dialog_message))
                .setMessage(getString(R.string.logout_message))
                .setPositiveLabel(getString(R.string.yes))
                .setNegativeLabel(getString(R.string.no))
                .setPositiveAction(new Runnable() {
                    @Override
                    public void run() {
                        performLogout();
                    }

                    private void performLogout() {
                        // Relies on onStart having created loadingDialog, which happens for every
                        // logged-in session that can reach this dialog.
                        loadingDialog.show();
                        SiteCatalystHelper.trackLinkButton(SiteCatalystHelper.PAGE.LOGOUT,
                                SiteCatalystHelper.LinkItem.LOGOUT);
                        // Starts device unregistration, which ends in the mode-specific local
                        // logout.
                        MainActivity.this.logout();
                    }
                })
                .setNegativeAction(new Runnable() {
                    @Override
                    public void run() {
                        cancelLogout();
                    }

                    private void cancelLogout() {
                        SiteCatalystHelper.trackLinkButton(SiteCatalystHelper.PAGE.LOGOUT,
                                SiteCatalystHelper.LinkItem.LOGOUT_CANCEL);
                    }
                });
    }

    /**
     * Unregisters the device using the user's easy id and device id before the local logout.
     */
    private void logout() {
        // get current log in user to get the easy id and device id
        User user = UserSessionHolder.getInstance().getUser();
        if (user != null) {
            // send request to unregister the device
            RingApi.getInstance().unregisterDevice2(
                    user.getEasyId(),
                    user.getDeviceId(),
                    new RaeApi.RequestCallback<BaseResponse>() {
                        @Override
                        public void onTokenRetrievalFailed(Exception e) {
                            AppLogger.instance.error(e);
                            // Each callback, on success or failure, goes on to afterLogout, so the
                            // local logout happens whatever the server answers.
                            afterLogout();
                        }

                        @Override
                        public void onSucceeded(BaseResponse result) {
                            afterLogout();
                        }

                        @Override
                        public void onFailed(RetrofitError error) {
                            AppLogger.instance.error(error);
                            afterLogout();
                        }
                    }
            );
        } else {
            AppLogger.instance.warn("user is null");
            // Without a user no request can be built, so the local logout runs directly.
            afterLogout();
        }
    }

    /**
     * Preview and member branches log the session out; the B2B branch runs logoutMember, which
     * only calls sync. A guest session matches no branch and nothing happens.
     */
    private void afterLogout() {
        if (isPreviewMode()) {
            logoutPreview();
        } else if (isMemberMode()) {
            logoutSdtd();
        } else if (isB2bMode()) {
            logoutMember();
        }
    }

    private NavigationView.OnNavigationItemSelectedListener createMemberNavListener() {
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // first set close the drawer before opening a new activity and update the toolbar
                drawerLayout.closeDrawer(GravityCompat.START);

                // The drawer is closed before the switch, so every item leaves it closed,
                // including those that end up in NavigationHelper.
                switch (item.getItemId()) {
                    // menus that are not available in preview mode
                    case R.id.menu_favorite_category:
                        if (isPreviewMode()) {
                            showLoginRequiredDialog();
                        } else {
                            startActivity(new Intent(MainActivity.this, EditFavoriteCategoryActivity.class));
                            SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.FAVORITE_CATEGORY);
                        }
                        return true;
                    case R.id.menu_guide:
                        if (isPreviewMode()) {
                            showLoginRequiredDialog();
                        } else {
                            startActivity(InternalBrowserActivity.createIntent(MainActivity.this, InternalBrowserActivity.PageType.GUIDE));
                            SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.GUIDE);
                        }
                        return true;
                    case R.id.menu_search:
                        showFragment(KeywordSearchFragment.class, null);
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.SEARCH);
                        return true;
                    case R.id.menu_push_setting:
                        // Uses the application context only for the package name and uid; the
                        // settings screen is started from this activity.
                        openNotificationSettings(getApplicationContext());
                        return true;
                    case R.id.menu_setting:
                        if (isPreviewMode()) {
                            showLoginRequiredDialog();
                        } else {
                            startActivity(new Intent(MainActivity.this, SettingActivity.class));
                            SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.SETTING);
                        }
                        return true;

                    // Runs the mode-specific logout without device unregistration or a confirm
                    // dialog, then opens SSOLoginActivity.
                    case R.id.menu_login:
                        // Log out the current session.
                        MainActivity.this.afterLogout();

                        // Open sso login activity.
                        startActivity(new Intent(getApplicationContext(), SSOLoginActivity.class));

                        return true;
                    case R.id.menu_logout:
                        CommonMessageDialog f = new CommonMessageDialog();
                        setLogoutCallbacks(f);
                        // The "logout" tag must match the one looked up in onCreate for the
                        // callbacks to be restored after recreation.
                        f.show(getSupportFragmentManager(), "logout");

                        SiteCatalystHelper.trackPage(SiteCatalystHelper.PAGE.LOGOUT);
                        return true;

                    // opens a webview from FAQ page
                    case R.id.menu_faq:
                        startActivity(InternalBrowserActivity.createIntent(MainActivity.this, InternalBrowserActivity.PageType.FAQ));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.FAQ);
                        return true;
                    // opens a webview from term of use page
                    case R.id.menu_terms_of_use:
                        startActivity(InternalBrowserActivity.createIntent(MainActivity.this, InternalBrowserActivity.PageType.TERMS_OF_USE));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.TERMS_OF_USE);
                        return true;
                    // show privacy policy
                    case R.id.menu_privacy_policy:
                        startActivity(InternalBrowserActivity.createIntent(MainActivity.this, InternalBrowserActivity.PageType.PRIVACY_POLICY));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.PRIVACY_POLICY);
                        return true;
                    // shows about this app activity
                    case R.id.menu_about_this_app:
                        startActivity(new Intent(MainActivity.this, AboutThisAppActivity.class));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.ABOUT_THIS_APP);
                        return true;
                    // shows User Inquiry activity
                    case R.id.user_inquiry:
                        startActivity(new Intent(MainActivity.this, UserInquiryActivity.class));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.USER_INQUIRY);
                        return true;
                }

                // Items not handled above are passed to NavigationHelper, whose result becomes the
                // listener's return value.
                return NavigationHelper.getInstance().handleSelection(MainActivity.this, item);

            }
        };
    }

    private NavigationView.OnNavigationItemSelectedListener createB2bNavListener() {
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // first set close the drawer before opening a new activity and update the toolbar
                drawerLayout.closeDrawer(GravityCompat.START);

                // Items here open activities rather than swapping fragments, apart from logout,
                // which shows the shared confirm dialog.
                switch (item.getItemId()) {
                    case R.id.b2b_menu_list_magazine:
                        startActivity(new Intent(MainActivity.this, ListMagazineActivity.class));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.LIST_MAGAZINE);
                        return true;
                    case R.id.b2b_menu_terms_of_use:
                        startActivity(InternalBrowserActivity.createIntent(MainActivity.this,
                                InternalBrowserActivity.PageType.B2B_TERMS_OF_USE));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.TERMS_OF_USE);
                        return true;
                    case R.id.b2b_menu_downloaded:
                        // Unlike the other items, this one records no menu tracking event.
                        startActivity(new Intent(MainActivity.this, DownloadedZaveActivity.class));
                        return true;
                    case R.id.b2b_menu_setting:
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.SETTING);
                        return true;
                    case R.id.b2b_menu_logout:
                        CommonMessageDialog f = new CommonMessageDialog();
                        setLogoutCallbacks(f);
                        f.show(getSupportFragmentManager(), "logout");

                        SiteCatalystHelper.trackPage(SiteCatalystHelper.PAGE.LOGOUT);
                        return true;
                    case R.id.b2b_menu_about_this_app:
                        startActivity(new Intent(MainActivity.this, AboutThisAppActivity.class));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.ABOUT_THIS_APP);
                        return true;
                    case R.id.b2b_menu_guide:
                        startActivity(InternalBrowserActivity.createIntent(MainActivity.this,
                                InternalBrowserActivity.PageType.GUIDE));
                        SiteCatalystHelper.trackMainMenu(SiteCatalystHelper.MenuItem.GUIDE);
                        return true;
                }

                return NavigationHelper.getInstance().handleSelection(MainActivity.this, item);
            }
        };
    }

    /**
     * Keeps an existing fragment with the same tag instead of creating a new one.
     */
    private void showFragment(Class<? extends MainNavFragment> fragmentTarget, Bundle args) {
        showFragment(fragmentTarget, args, false /* re-use existing */);
    }

    /** Shows the given fragment and updates the bottom footer bar.
     * @param fragmentTarget class of the fragment to show
     * @param args : To display in a specific page after binding from an activity.
     * @param forceNew true to create a new fragment even if one with the same tag exists
     */
    private void showFragment(Class<? extends MainNavFragment> fragmentTarget, Bundle args, boolean forceNew) {
        // don't refresh page if this is the same page, check by comparing the tag
        if (!forceNew && currentFragment != null && currentFragment.getTag() != null && currentFragment.getTag().equals(fragmentTarget.getName())) {
            // For example, tapping Ranking while RankingFragment is shown compares the current tag
            // with RankingFragment's class name, finds a match and returns without a transaction.
            // forceNew skips this check.
            return;
        }

        // try getting the fragment reference. It's possible it's not saved yet in some activities
        // so in that case we will create a new reference
        MainNavFragment f = (MainNavFragment) getSupportFragmentManager().findFragmentByTag(fragmentTarget.getName());
        // The fragment manager may still hold a fragment under this tag from an earlier
        // transaction or restored state. It is reused unless forceNew is set or none is found.
        if (needsNewFragment(f, forceNew)) {
            try {
                // Needs a public no-argument constructor. If creation fails, the error is logged
                // and nothing changes, including currentFragment and the footer.
                f = fragmentTarget.newInstance();
            } catch (Exception e) {
                AppLogger.instance.error("failed to create new instance of fragment", e);
                return;
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            // The old fragment is detached in the same transaction that replaces it, so it leaves
            // the screen together with the new one going in.
            transaction.detach(currentFragment);
        }
        currentFragment = f;

        // pass the deep link arguments to the fragment
        if (args != null) {
            // Arguments are set before the commit. A reused fragment gets them replaced, and with
            // null args it keeps whatever it had.
            currentFragment.setArguments(args);
        }
        // The class name is the tag, which the same-page check and findFragmentByTag both rely on.
        // attach covers a reused fragment that an earlier call detached.
        transaction.replace(R.id.main_content, currentFragment, fragmentTarget.getName()).attach(currentFragment).commit();

        // show the footer selection for the shown fragment
        updateFooterSelection(getFooterId(currentFragment));
        showFragment(currentFragment.getNavigationTarget(), currentFragment.getNavigationArgs());
    }

    /**
     * Both the new and old home fragments light the home button, and any other MainNavFragment
     * type also falls back to home.
     */
    private int getFooterId(MainNavFragment fragment) {
        if (fragment instanceof NewHomeTabFragment) {
            return R.id.footer_home;
        } else if (fragment instanceof HomeFragment) {
            return R.id.footer_home;
        } else if (fragment instanceof RankingFragment) {
            return R.id.footer_ranking;
        } else if (fragment instanceof MyPageFragment) {
            return R.id.footer_my_page;
        } else if (fragment instanceof ListMagazineFragment) {
            return R.id.footer_list_magazine;
        } else if (fragment instanceof KeywordSearchFragment) {
            return R.id.footer_search;
        }
        return R.id.footer_home;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends MainNavFragment> createFragmentClass(@Nullable Bundle savedInstanceState) {
        // The empty string marks that no earlier fragment is known, which sends the method to the
        // default at the end.
        String className = "";

        if (savedInstanceState != null) {
            // With saved state but no "CurrentFragment" entry, the default home class name is
            // used. For example, a B2B session restores HomeFragment's name.
            Class classId = isNewHomeEnabled() ? NewHomeTabFragment.class : HomeFragment.class;
            // get previous saved fragment when app is recreated after kill
            className = savedInstanceState.getString("CurrentFragment", classId.getName());
        } else if (currentFragment != null) {
            className = currentFragment.getClass().getName();
        }

        if (!className.isEmpty()) {
            try {
                // The cast is unchecked, so a saved name of a class that is not a MainNavFragment
                // would pass here.
                return (Class<? extends MainNavFragment>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                AppLogger.instance.error("failed to get current fragment from saved instance state", e);
            }
        }

        // Reached when no name is known or the class is missing: NewHomeTabFragment for every mode
        // except B2B, which gets HomeFragment.
        return isNewHomeEnabled() ? NewHomeTabFragment.class : HomeFragment.class;
    }

    private void openNewsPage() {
        // Marks the news as seen before opening the page, which affects the icon the next menu
        // rebuild picks.
        NewsSettings.getInstance().markShown();
        startActivity(InternalBrowserActivity.createIntent(MainActivity.this, InternalBrowserActivity.PageType.NEWS));
    }

    private void openStartScreen() {
        // Navigator builds the entry intent; this activity is not finished here.
        startActivity(Navigator.getInstance().createEntryIntent(this));
    }

    /**
     * True when forceNew is set, and otherwise only when no fragment exists under the target's
     * tag.
     */
    private boolean needsNewFragment(MainNavFragment fragment, boolean forceNew) {
        if (forceNew) {
            return true;
        }

        return fragment == null;
    }

    private void setFooterClickListeners() {
        // Each footer handler records the tab tap against the page shown before the switch, then
        // calls showFragment, which ignores a tap on the tab already shown.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }

            private void handleClick(View v) {
                SiteCatalystHelper.trackFooterButton(currentFragment.getTrackingPage(), SiteCatalystHelper.FooterButton.HOME.id);
                showFragment(isNewHomeEnabled() ? NewHomeTabFragment.class : HomeFragment.class, null);
            }
        });

        // set click listener for ranking
        rankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }

            private void handleClick(View v) {
                SiteCatalystHelper.trackFooterButton(currentFragment.getTrackingPage(), SiteCatalystHelper.FooterButton.RANKING.id);
                showFragment(RankingFragment.class, null);
            }
        });

        // set click listener for my page
        myPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }

            private void handleClick(View v) {
                // Preview users are stopped here, so a MyPageFragment is never created from the
                // footer in preview mode.
                if (isPreviewMode()) {
                    showLoginRequiredDialog();
                } else {
                    SiteCatalystHelper.trackFooterButton(currentFragment.getTrackingPage(), SiteCatalystHelper.FooterButton.MY_PAGE.id);
                    showFragment(MyPageFragment.class, null);
                }
            }
        });

        // set click listener for list magazine
        listMagazineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }

            private void handleClick(View v) {
                SiteCatalystHelper.trackFooterButton(currentFragment.getTrackingPage(), SiteCatalystHelper.FooterButton.LIST_MAGAZINE.id);
                showFragment(ListMagazineFragment.class, null);
            }
        });

        // set click listener for search
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }

            private void handleClick(View v) {
                SiteCatalystHelper.trackFooterButton(currentFragment.getTrackingPage(), SiteCatalystHelper.FooterButton.SEARCH.id);
                showFragment(KeywordSearchFragment.class, null);
            }
        });
    }

    private void updateFooterSelection(int footId) {
        if (footId == R.id.footer_home) {
            // Every known id first resets all five buttons and then marks one active; an unknown
            // id leaves the buttons as they are.
            resetFooterIcons();
            styleFooterButton(homeButton, R.drawable.icon_home_active, true);
        } else if (footId == R.id.footer_ranking) {
            resetFooterIcons();
            styleFooterButton(rankingButton, R.drawable.icon_ranking_active, true);
        } else if (footId == R.id.footer_my_page) {
            resetFooterIcons();
            styleFooterButton(myPageButton, R.drawable.icon_mypage_active, true);
        } else if (footId == R.id.footer_list_magazine) {
            resetFooterIcons();
            styleFooterButton(listMagazineButton, R.drawable.icon_magazine_active, true);
        } else if (footId == R.id.footer_search) {
            resetFooterIcons();
            styleFooterButton(searchButton, R.drawable.icon_search_active, true);
        }
    }

    /**
     * Gives all five buttons their inactive icon and text colour so only one stays highlighted.
     */
    private void resetFooterIcons() {
        styleFooterButton(homeButton, R.drawable.icon_home, false);
        styleFooterButton(rankingButton, R.drawable.icon_ranking, false);
        styleFooterButton(myPageButton, R.drawable.icon_mypage, false);
        styleFooterButton(listMagazineButton, R.drawable.icon_magazine, false);
        styleFooterButton(searchButton, R.drawable.icon_search, false);
    }

    /**
     * The icon sits above the text at its intrinsic size. The text colour is
     * badge_text_background_color when active and empty_text_color otherwise.
     */
    private void styleFooterButton(Button button, int image, boolean active) {
        // set icon
        Drawable top = getResources().getDrawable(image);
        button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        // set text
        int colorId = active? R.color.badge_text_background_color: R.color.empty_text_color;
        button.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Maps a page to its tab value through ConstUtil's page-to-tab map and stores it under
     * "DeepLinkPages" for the target fragment.
     */
    private Bundle createDeepLinkBundle(ConstUtil.Page page) {
        Bundle args = new Bundle();
        // The deep link map is assumed to hold an Integer for every page passed here; a
        // missing entry would fail when it is unboxed.
        args.putInt("DeepLinkPages", ConstUtil.INSTANCE.getPageTabMap().get(page));
        return args;
    }

    public void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            // From API 26 the app notification settings screen takes the package through the
            // standard EXTRA_APP_PACKAGE extra.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 to 25 the same screen reads the package and uid from the "app_package"
                // and "app_uid" extras.
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                // Below API 21 there is no notification settings screen, so the app's details page
                // is opened with a package: URI instead.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }

            startActivity(intent);
        } catch (Exception e) {
            // A failure to start the intent, for example when no activity handles it, is recorded
            // in the crash report rather than thrown.
            CrashlyticsWrapper.instance.recordException(new Exception(e));
        }
    }

    private boolean isNewHomeEnabled() {
        // the new home is used in every mode except B2B
        return !isB2bMode();
    }

    /**
     * Preview has no server session to end here, so only LoginManager's local logout runs.
     */
    private void logoutPreview() {
        LoginManager.getInstance().onLogout();
    }

    /**
     * AuthService.logout runs off the main thread, and its errors are only logged.
     */
    private void logoutSdtd() {
        // log out in background
        new BackgroundTask2() {
            @Override
            protected void doInBackground() {
                try {
                    AuthService.getInstance().logout();
                } catch (Exception e) {
                    AppLogger.instance.error(e);
                }
            }
        }.execute();
    }

    /**
     * Only syncs the status with AuthService in the background and logs any error; nothing else
     * here signs the user out.
     */
    private void logoutMember() {
        // refresh status in background
        new BackgroundTask2() {
            @Override
            protected void doInBackground() {
                try {
                    AuthService.getInstance().sync();
                } catch (Exception e) {
                    AppLogger.instance.error(e);
                }
            }
        }.execute();
    }

    /**
     * The mode checks are read fresh on every call, so menus, clicks and logout follow the current
     * session rather than a cached mode.
     */
    private boolean isPreviewMode() {
        return LoginManager.getInstance().isPreviewUser();
    }
    private boolean isMemberMode() {
        return LoginManager.getInstance().isB2cLoggedIn();
    }
    private boolean isB2bMode() {
        return LoginManager.getInstance().isB2bLoggedIn();
    }
    public boolean isGuestMode() {
        return SessionManager.getInstance().isGuest();
    }
    private boolean isLoggedIn() {
        // any session (member, B2B, Ms or preview) counts
        return !SessionManager.getInstance().isGuest();
    }

    private void showLoginRequiredDialog() {
        DialogHelper.getInstance().showLoginRequired(getSupportFragmentManager());
    }

    /**
     * Callback that runAfterSubscriptionCheck runs either straight away or after the subscription
     * dialog is confirmed.
     */
    private interface PostLoginAction {
        void proceed();
    }
}
