/*
 * Watches the lifecycle of every activity in the app. It counts started activities to tell when
 * the whole app moves between foreground and background, and on each such move it syncs bookmarks
 * and refreshes user data if a session exists. It sends any activity created without an
 * initialized session back to the splash screen. It also pauses and resumes AdjustHelper tracking
 * with each activity.
 */
package jp.co.valvilio.magazine.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ralvavan.dp.kioskkit.KioskKitController;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.activity.SplashActivity;
import jp.co.valvilio.magazine.provider.ralvavan.BookmarkProvider;

import app.reader2.AppSession;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities currently started: going from 0 to 1 means entering the foreground, and
     * from 1 to 0 means entering the background. The next activity starts before the previous one
     * stops, so switching screens keeps the count above zero.
     */
    private int foregroundCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLogger.INSTANCE.log(activity.getClass().getSimpleName() + " created");
        // The splash activity is exempt so that it is not itself redirected again and again.
        if (!AppSession.isInitialized() && !(activity instanceof SplashActivity)) {
            //If the session is not active then restart from the splash screen
            activity.finish();
            activity.startActivity(Navigator.getInstance().createSplashIntent(activity));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++foregroundCount == 1) {
            onEnterForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AdjustHelper.INSTANCE.resumeTracking();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdjustHelper.INSTANCE.pauseTracking();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if ( --foregroundCount == 0) {
            onEnterBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        /**
         * unused
         */
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        /**
         * unused
         */
    }

    private void onEnterBackground() {
        AppLogger.INSTANCE.log("foregroundToBackground");
        syncContentIfLoggedIn();
    }

    private void onEnterForeground() {
        AppLogger.INSTANCE.log("backgroundToForeground");
        syncContentIfLoggedIn();
    }

    private void syncContentIfLoggedIn() {
        // Both transitions skip syncing while no session exists, e.g. before login.
        if (AppSession.isInitialized()) {
            BookmarkProvider.getInstance().syncBookmarks();
            KioskKitController.getInstance(
                    MagazineApplication.getAppContext()).refreshUserDataAsync();
        }
    }
}
