/*
 * Runs library setup when the process starts and tracks how many activities are visible. onCreate
 * registers itself for activity callbacks, then migrates the old token cache, starts the privacy
 * value fetch and sends an init event carrying the device state flags. Started and stopped
 * activities move a shared counter, and a credential-strategy report is sent whenever the counter
 * rises from zero to one. The data methods answer nothing, since the provider serves no data.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import analytics2.ExternalEventSender;

/**
 * Invisible ContentProvider whose onCreate() runs at process start, before
 * Application.onCreate(). Initialises the library for the loaded app.
 */
public class ProcessInit extends ContentProvider implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of started but not yet stopped activities, changed only by the start and stop
     * callbacks.
     */
    private int activityCount;

    @Override
    public boolean onCreate() {
        Context app = getContext();
        // With no context nothing is registered or set up, and the provider still loads.
        if (app != null) {
            app = (Application) app.getApplicationContext();
            ((Application) app).registerActivityLifecycleCallbacks(this);
            setUp((Application) app);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        // Fires on every return to the foreground, not just once: start A gives 1 and a report,
        // stop A gives 0, and starting A again gives 1 and a second report.
        if (activityCount == 1) {
            onFirstActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void setUp(Application app) {
        TokenCacheMigrator.migrate(app);
        PrivacyDateChecker.fetchPrivacyDate(app);
        Map<String, Object> data = new HashMap<>();
        data.put("flags", ReportLogger.getDeviceStateFlags(app));
        ExternalEventSender.sendEvent(app, "_rem_user_init", data);
    }

    private void onFirstActivityStarted(Activity activity) {
        ReportLogger.reportSmartLockStrategies(activity);
    }
}
