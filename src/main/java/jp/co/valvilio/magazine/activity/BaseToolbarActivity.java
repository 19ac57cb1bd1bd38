/*
 * Base activity for screens with the app toolbar. It binds and styles the toolbar and shows a
 * String or Drawable title. On create and on every resume it runs the forced-update check, which
 * shows a non-cancelable update dialog. It feeds issue and membership data to the MsInfoPresenter
 * built in onCreate, tracks whether the activity is resumed, and locks phones to portrait.
 * Subclasses call setContentView, then setupToolbar, then setToolbarTitle, and override
 * createDialogHelper and getProgressBar to react to dialogs and report progress.
 */
package jp.co.valvilio.magazine.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.mvvm.model.MsInfoModel;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CircularProgressBar;
import jp.co.valvilio.magazine.util.DeviceUtil;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.ForceUpdateChecker;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.MsInfoPresenter;
import jp.co.valvilio.magazine.util.ReproHelper;

public class BaseToolbarActivity extends AppCompatActivity {

    /**
     * These views are null until setupToolbar binds them; setToolbarTitle dereferences the title,
     * logo and line views without checks.
     */
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarLogo;
    private View toolbarLine;
    /**
     * Created in onCreate; showIssueInfo and refreshInfoPanel need it, so they work only after
     * onCreate.
     */
    MsInfoPresenter infoController;

    /**
     * True only between onResume and onPause, reset to false on create and on pause.
     */
    private boolean activityResumed = false;

    /**
     * Builds the info model for one issue, with ownership from isIssueOwned. The progress
     * visibility comes from getProgressBar, which is null in this class, so View.VISIBLE is passed
     * unless a subclass overrides it.
     */
    private void showIssueInfo(Issue issue, boolean isPurchaseOnlyFragment, boolean isZavedIssue) {
        CircularProgressBar progressBar = getProgressBar();
        MsInfoModel model = new MsInfoModel(
                BaseToolbarActivity.this,
                isIssueOwned(issue),
                isPurchaseOnlyFragment,
                isZavedIssue,
                issue,
                null,
                progressBar != null ? progressBar.getVisibility() : View.VISIBLE,
                createDialogHelper(isPurchaseOnlyFragment));
        infoController.loadMsInfoData(model);
    }

    /**
     * Does nothing unless membership info is available. It refreshes the panel with a model that
     * has no issue, all flags false and View.VISIBLE, then reattaches the helpline icon listener.
     */
    public void refreshInfoPanel() {
        if (LoginManager.getInstance().isMsAvailable()) {
            MsInfoModel model = new MsInfoModel(
                    BaseToolbarActivity.this,
                    false,
                    false,
                    false,
                    null,
                    null,
                    View.VISIBLE,
                    createDialogHelper(false));

            infoController.refreshMsInfo(model);

            // set help line icon listener
            infoController.setHelplineListener();
        }
    }

    /**
     * Without available membership info no panel is loaded. Instead onRegisterMembership is fired
     * on the listener, which is a no-op unless createDialogHelper is overridden.
     */
    void updateIssueInfo(Issue issue, boolean isPurchaseOnlyFragment, boolean isZavedIssue) {
        if (LoginManager.getInstance().isMsAvailable()) {
            showIssueInfo(issue, isPurchaseOnlyFragment, isZavedIssue);
        } else {
            MsDialogFragment.MsDialogHelperListener listener = createDialogHelper(isPurchaseOnlyFragment);
            dispatchDialogAction(listener);
        }
    }

    /**
     * Subclasses that show a progress bar override this so the info model receives its real
     * visibility.
     */
    public CircularProgressBar getProgressBar() {
        return null;
    }

    /**
     * Accepts only a String, shown as text, or a Drawable, shown as a logo. Anything else,
     * including null, is logged as an error and leaves both views as they were. The underline
     * visibility is applied in every case.
     */
    protected void setToolbarTitle(Object title, boolean visibleLine) {
        if (title instanceof String) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarLogo.setVisibility(View.GONE);
            toolbarTitle.setText((String) title);
        } else if (title instanceof Drawable) {
            toolbarTitle.setVisibility(View.GONE);
            toolbarLogo.setVisibility(View.VISIBLE);
            toolbarLogo.setImageDrawable((Drawable) title);
        } else {
            AppLogger.instance.error("bad parameter");
        }
        // show or hide under line
        toolbarLine.setVisibility(visibleLine ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs a layout with toolbar, toolbar_title, toolbar_logo and toolbar_line set as content
     * first. It hides the title, logo and line until setToolbarTitle shows one of them.
     */
    protected Toolbar setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setVisibility(View.GONE);

        toolbarLogo = (ImageView) findViewById(R.id.toolbar_logo);
        toolbarLogo.setVisibility(View.GONE);

        toolbarLine = findViewById(R.id.toolbar_line);
        toolbarLine.setVisibility(View.GONE);
        return toolbar;
    }

    /**
     * The toolbar, set up on first use.
     */
    protected Toolbar getToolbar() {
        return toolbar != null ? toolbar : setupToolbar();
    }

    /**
     * Binds only the toolbar, not the title, logo or line views, so setToolbarTitle after this
     * call alone would dereference null fields.
     */
    protected Toolbar setupToolbarVisible(boolean visible) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (visible) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume runs the same check again, so a fresh start checks twice.
        checkForUpdates();
        infoController = new MsInfoPresenter(BaseToolbarActivity.this, getSupportFragmentManager());
        activityResumed = false;
    }

    private void checkForUpdates() {
        ForceUpdateChecker.builder(this).setUpdateListener(this::showUpdateDialog).buildAndCheck();
    }

    /**
     * The dialog cannot be cancelled; its single button opens the given store URL.
     */
    private void showUpdateDialog(String title, String message, final String url) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.update), (dialog, which) -> openStoreForUpdate(url, dialog, which))
                .create()
                .show();
    }

    private void openStoreForUpdate(String url, DialogInterface dialog, int which) {
        DisplayTextUtil.openUpdateUrl(getApplicationContext(), url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The debug menu item opens debug options and consumes the selection; other items fall
        // through to the superclass.
        if (id == R.id.menu_item_debug) {
            // for debug: show debug menu
            Navigator.getInstance().openDebugOptions(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar Up arrow act exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForUpdates();
        // enable in-app messages
        ReproHelper.enableInAppMessages(this);
        activityResumed = true;
        // Phones are locked to portrait again on each resume; tablets keep any orientation.
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Every callback is empty and isPurchaseOnlyFragment is not read here. Screens that need
     * dialog reactions override this factory.
     */
    public MsDialogFragment.MsDialogHelperListener createDialogHelper(final boolean isPurchaseOnlyFragment) {
        return new MsDialogFragment.MsDialogHelperListener() {

            @Override
            public void onCancel() { /* to override */ }

            @Override
            public void onRegisterMembership() { /* to override */ }

            @Override
            public void onShowTerms() { /* to override */ }

            @Override
            public void onOpenWebView() { /* to override */ }

            @Override
            public void onError(RemException error) { /* to override */ }

            @Override
            public void onContinue() { /* to override */ }

            @Override
            public void onUseTicket() { /* to override */ }

            @Override
            public void onRetry() { /* to override */ }

            @Override
            public void onLogout() { /* to override */ }

            @Override
            public void onClose() { /* to override */ }
        };
    }

    /**
     * A null issue counts as not owned. Otherwise ownership means LoginManager treats the issue ID
     * as a membership target magazine.
     */
    private boolean isIssueOwned(Issue issue) {
        if (issue == null) return false;
        boolean isB2BTarget = LoginManager.getInstance().isMsTargetMagazine(issue.getId());
        return isB2BTarget;
    }


    /**
     * Fires only onRegisterMembership, whatever state led here.
     */
    private void dispatchDialogAction(MsDialogFragment.MsDialogHelperListener listener) {
        listener.onRegisterMembership();
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }
}
