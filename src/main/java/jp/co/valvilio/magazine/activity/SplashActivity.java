/*
 * Launch screen built on AppSession. In createContentView it records install, launch or update
 * against the stored version name, reports a Repro push open, and stores the launch action and URI
 * for after sign-in. When AppSession calls onInitialized, it starts relink monitoring, initializes
 * favorite-title auto-download, and runs the free-access check that sends the user on through
 * Navigator. openReader passes reader launches to ReaderLauncher.
 */
package jp.co.valvilio.magazine.activity;

import android.app.Activity;
import android.view.View;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.auth.RemFreeAccessAuthenticator;
import jp.co.valvilio.magazine.util.ActionHandler;
import jp.co.valvilio.magazine.util.AlarmScheduler;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.download.FavoriteTitleAutoDownloadManager;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler;

import kiosk.service.listener.SessionListener;

import app.reader2.AppSession;
import app.reader2.ReaderLauncher;

public class SplashActivity extends AppSession {

    /**
     * Static and created only once, so a single session listener is added per process however
     * often this activity is recreated. It is built in a static method and holds no activity
     * reference.
     */
    private static SessionListener sRelinkListener;

    /**
     * With activateFreeAccess false, the check is skipped and Navigator redirects at once. On
     * failure the free-access login is cleared before redirecting; on success Navigator chooses
     * login or home from the user ID and its changed flag.
     */
    private void startAuthFlow(boolean activateFreeAccess) {
        if (activateFreeAccess) {
            RemFreeAccessAuthenticator auth = RemFreeAccessAuthenticator.Companion.getInstance();
            auth.checkFreeAccessStatus(new RemFreeAccessAuthenticator.FreeAccessLoginListener() {
                @Override
                public void onFailure(String errorMessage) {
                    AppLogger.instance.error(errorMessage);
                    LoginManager.getInstance().clearFreeAccessLogin();
                    Navigator.getInstance().redirectAfterLogin(SplashActivity.this);
                }

                @Override
                public void onSuccess(String easyId, boolean isEasyIdChanged) {
                    // The flag tells Navigator whether the stored user changed since the last
                    // login.
                    Navigator.getInstance().openLoginOrHome(SplashActivity.this, easyId, isEasyIdChanged);
                }
            });
        } else {
            Navigator.getInstance().redirectAfterLogin(this);
        }
    }

    /**
     * If the user may access content but Kiosk Kit reports an invalid account at start, a relink
     * alarm is scheduled.
     */
    private void initAccountRelink() {
        // unexpected unlink tracking.
        AppLogger logger = AppLogger.instance;
        logger.debug("initRelinkProcedure");
        if (LoginManager.getInstance().canAccessContent()) {
            // if unlink on the app start, link it.
            if (!KioskKitController.getInstance(this).getUserData().isAccountValid()) {
                logger.debug("unexpected unlink occurred");
                AlarmScheduler.scheduleRelink();
            }
        }
        if (sRelinkListener == null) {
            sRelinkListener = createRelinkListener();
            KioskKitController.getInstance(this).addSessionListener(sRelinkListener);
        }
    }

    /**
     * A failed request is treated as an unlink. It is reported to Crashlytics and triggers a
     * relink alarm only while the user may access content. Any token callback cancels the pending
     * relink, whatever the error argument holds.
     */
    private static SessionListener createRelinkListener() {
        return new SessionListener() {
            @Override
            public void onRequestFailed(KioskKitController controller, ConnectionError error) {
                // occurred when unlink
                AppLogger.instance.debug("onAccountUnlinked");
                if (LoginManager.getInstance().canAccessContent()) {
                    CrashlyticsWrapper.instance.recordException(new Exception("unexpected unlink occurred"));
                    // link request on unexpected unlink
                    AlarmScheduler.scheduleRelink();
                }
            }

            @Override
            public void onTokenReceived(KioskKitController controller, String s, ConnectionError connectionError) {
                AppLogger.instance.debug("onAccountLinked");
                AlarmScheduler.cancelRelink();
            }
        };
    }

    private void handleLaunchIntent() {
        String action = getIntent().getAction();
        // Version bookkeeping is skipped only for the news launch action. A null stored version
        // marks a new user and stores the current one, an equal version is a plain launch, and any
        // other value is logged as an update and overwritten.
        if (action == null || !action.equals(ActionHandler.ACTION_LAUNCH_NEWS)) {
            SharedPrefUtil.STRING_KEY installedVersionKey = SharedPrefUtil.STRING_KEY.INSTALLED_VERSION_NAME;
            String installedVersion = installedVersionKey.get();
            if (installedVersion == null) {
                AppLogger.instance.debug("INSTALL (new:8.5.1.347)");
                SharedPrefUtil.BOOLEAN_KEY.IS_NEW_USER.set(true);
                installedVersionKey.set("8.5.1.347");
            } else if (installedVersion.equals("8.5.1.347")) {
                AppLogger.instance.debug("LAUNCH (cur:8.5.1.347)");
            } else {
                AppLogger.instance.debug("UPDATE (prev:" + installedVersion + " new:8.5.1.347)");
                installedVersionKey.set("8.5.1.347");
            }
        }

        // Present only when the app was opened from a Repro push, which is then reported as
        // opened.
        String reproMessageId = getIntent().getStringExtra("reproMessageId");
        if (reproMessageId != null) {
            ReproHelper.trackPushOpened(reproMessageId);
        }

        // set action to do after signin.
        ActionHandler.setPendingAction(action);
        SchemeHandler.setPendingUri(getIntent().getData());
    }

    @Override
    protected View createContentView() {
        // The layout is skipped when AppSession says so, but the launch intent is always handled.
        if (!AppSession.shouldSkipLayout()) {
            setContentView(R.layout.activity_splash);
        }
        handleLaunchIntent();
        return null;
    }

    @Override
    protected void onInitialized() {
        // Relink monitoring is set up before the auth flow starts navigation.
        initAccountRelink();
        FavoriteTitleAutoDownloadManager.INSTANCE.initialize();

        // handle signin
        startAuthFlow(true);
    }

    @Override
    protected void openReader(Activity activity, IssueKiosk issue, String articleId, String userId, String origin, Map<String, Object> kioskOptions) {
        ReaderLauncher.startReader(activity, issue, articleId, userId, origin, kioskOptions);
    }

}
