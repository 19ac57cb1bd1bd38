package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * A share service started from an activity.
 */
public abstract class AbstractShare implements IShare {

    protected final Activity _activity;

    protected AbstractShare(Activity activity) {
        _activity = activity;
    }

    /**
     * Whether the app of a share service is on the device.
     */
    protected boolean isInstalled(ShareServiceFactory.ShareServiceEnum service) {
        try {
            _activity.getPackageManager().getPackageInfo(service.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of an app.
     */
    protected void startMarket(String packageName) {
        _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
