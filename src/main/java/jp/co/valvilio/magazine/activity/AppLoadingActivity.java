/*
 * Launch screen that records how the app was opened, then moves on. It tracks either a
 * notification open or an install, launch or update, chosen by comparing a stored version name
 * with a fixed one, plus any push message id. It then saves the intent's action and data URI as
 * pending and either redirects at once when SplashActivity is initialized or replaces itself with
 * SplashActivity. Logged-in sessions also get their user info refreshed in a BackgroundTask2.
 */
package jp.co.valvilio.magazine.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.valvilio.tech.mobile.perf.a.p;

import jp.co.valvilio.magazine.util.ActionHandler;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SessionManager;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler;
import background.BackgroundTask2;

public class AppLoadingActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Measured by the performance tracker
        int th = p.a(this, "onCreate");
        // The finally block passes th back even if initContent throws.
        try {
            initContent(savedInstanceState);
        } finally {
            p.a(th);
        }
    }

    private void initContent(Bundle savedInstanceState) {
        // super.onCreate runs here rather than in onCreate, so it falls inside the try block.
        super.onCreate(savedInstanceState);

        SiteCatalystHelper.initAnalytics(getApplicationContext());

        SiteCatalystHelper.PAGE page = SiteCatalystHelper.PAGE.SPLASH;
        String action = getIntent().getAction();
        // A notification open skips the version check, so the stored version name is not updated
        // on that launch.
        if (action != null && action.equals(ActionHandler.ACTION_NOTIFICATION_OPEN)) {
            SiteCatalystHelper.trackNotificationOpen(page,
                getIntent().getStringExtra("extraMessageId"));

        } else {
            String currentVersion = "4.0.6.125";
            String installedVersion =
                SharedPrefUtil.STRING_KEY.INSTALLED_VERSION_NAME.get();

            if (installedVersion == null) {
                AppLogger.INSTANCE.log("INSTALL (new:" + currentVersion + ")");
                SharedPrefUtil.BOOLEAN_KEY.IS_NEW_USER.set(true);
                SharedPrefUtil.STRING_KEY.INSTALLED_VERSION_NAME.set(currentVersion);
                SiteCatalystHelper.trackInstall(page);
            } else if (installedVersion.equals(currentVersion)) {
                AppLogger.INSTANCE.log("LAUNCH (cur:" + currentVersion + ")");
                SiteCatalystHelper.trackLaunch(page);
            } else {
                AppLogger.INSTANCE.log("UPDATE (prev:" + installedVersion + " new:" + currentVersion + ")");
                SharedPrefUtil.STRING_KEY.INSTALLED_VERSION_NAME.set(currentVersion);
                SiteCatalystHelper.trackUpdate(page);
            }
        }

        String reproMessageId = getIntent().getStringExtra("reproMessageId");
        if (reproMessageId != null) {
            ReproHelper.trackPushOpened(reproMessageId);
        }

        // The action may be null here; it and the data URI are kept for handling after navigation.
        ActionHandler.setPendingAction(action);
        SchemeHandler.setPendingUri(getIntent().getData());

        if (SplashActivity.isInitialized()) {
            Navigator.getInstance().redirectAfterLogin(AppLoadingActivity.this);
        } else {
            // finish() removes this activity so it does not stay on the back stack beneath
            // SplashActivity.
            finish();
            startActivity(new Intent(AppLoadingActivity.this, SplashActivity.class));
        }

        // Runs after either navigation branch; the refresh happens only for a logged-in session.
        syncInBackground();
    }

    private void syncInBackground() {
        if (SessionManager.getInstance().isLoggedIn()) {
            new BackgroundTask2() {
                @Override
                protected void doInBackground() {
                    SessionManager.getInstance().refreshUserInfo();
                }
            }.execute(new Void[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SiteCatalystHelper.resumeLifecycle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SiteCatalystHelper.pauseLifecycle();
    }
}
