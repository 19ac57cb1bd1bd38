/*
 * Shares text, a title and an optional image URI from the activity. With no services added, it
 * fires one plain ACTION_SEND intent. With a single service whose app isInstalled reports missing,
 * it calls startMarket with that package instead. Otherwise it lists the apps that accept JPEG
 * sends, builds an intent for each pair of an app and an added service that matches, and opens a
 * chooser over those intents. Exceptions are logged and not rethrown.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.share.ShareServiceFactory.ShareServiceEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Default share utility :<br>
 * - Share content with all apps available on the phone<br>
 * - Share content with the apps of the added share services
 */
public class DefaultShare extends AbstractShare {
    private static final String LOG_TAG = "DefaultShare";

    /**
     * Kept in the order added; a service added twice yields two intents for each matching app.
     */
    private List<ShareServiceEnum> _applications = new ArrayList<>();

    public DefaultShare(Activity activity) {
        super(activity);
    }

    @Override
    public void post(CharSequence text, CharSequence title, String fbText, Uri imagePath, IShare.IShareCallback callback) {
        try {
            // The system resolves this intent directly, without a chooser; if no app handles it,
            // the ActivityNotFoundException below is logged.
            if (_applications.size() == 0) {
                // initialize an Intent.
                final Intent cIntent = new Intent();
                // set the properties of the Intent.
                cIntent.setAction(Intent.ACTION_SEND);
                cIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                cIntent.putExtra(Intent.EXTRA_TEXT, text);

                if (imagePath != null) {
                    cIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
                }

                cIntent.setType("text/plain");
                _activity.startActivity(cIntent);
            } else {
                // Once replaced by the Facebook text, the message stays so for the following intents
                CharSequence message = text;
                if (_applications.size() == 1 && !isInstalled(_applications.get(0))) {
                    startMarket(_applications.get(0).getPackageName());
                } else {
                    List<Intent> targetedShareIntents = new ArrayList<>();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    PackageManager packageManager = _activity.getPackageManager();

                    // The probe intent's image/jpeg type limits the candidates to apps that accept
                    // a JPEG send.
                    List<ResolveInfo> filteredApps = packageManager.queryIntentActivities(share, 0);
                    if (!filteredApps.isEmpty()) {
                        for (ResolveInfo app : filteredApps) {
                            for (ShareServiceEnum shareService : _applications) {
                                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                                targetedShare.setType("image/jpeg");

                                // Case-insensitive substring match on either the app's package
                                // name or its activity class name against the service's package
                                // name.
                                if (app.activityInfo.packageName.toLowerCase().contains(shareService.getPackageName())
                                        || app.activityInfo.name.toLowerCase().contains(shareService.getPackageName())) {
                                    if (shareService == ShareServiceEnum.FACEBOOK) {
                                        if (!TextUtils.isEmpty(fbText)) {
                                            targetedShare.setType("text/plain");
                                            message = fbText;
                                        }
                                    }

                                    // For services handled after Facebook, this still carries
                                    // fbText if it was swapped in.
                                    targetedShare.putExtra(Intent.EXTRA_TEXT, message);
                                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, title);
                                    // The image is attached only when a file exists at the URI's
                                    // path, unlike in the generic branch above.
                                    if (imagePath != null && new File(imagePath.getPath()).exists()) {
                                        targetedShare.putExtra(Intent.EXTRA_STREAM, imagePath);
                                    }

                                    // Pinning the package makes the intent open only that app from
                                    // the chooser.
                                    targetedShare.setPackage(app.activityInfo.packageName);
                                    targetedShareIntents.add(targetedShare);
                                }
                            }
                        }

                        // The first intent becomes the chooser's main target; if nothing matched,
                        // the list is empty, remove(0) throws IndexOutOfBoundsException, and the
                        // generic catch logs it.
                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                        // The remaining intents show up as extra entries in the same chooser.
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                        _activity.startActivity(chooserIntent);
                    }

                }
            }
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "VM", "Exception while sharing object", e);
        }
    }

    /**
     * ShareServiceFactory calls this to narrow the share to the requested service; without any
     * call, post uses the generic ACTION_SEND path.
     */
    public void addShareService(ShareServiceEnum shareService) {
        _applications.add(shareService);
    }
}
