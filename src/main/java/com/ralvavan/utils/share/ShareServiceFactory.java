package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.lang.reflect.Constructor;

/**
 * Factory class which creates share service
 * Example for facebook call share to :
 * <pre>
 * {@code
 * ShareServiceFactory shareServiceFactory = new ShareServiceFactory();
 * IShare iShare = shareServiceFactory.create(this, ShareServiceFactory.ShareServiceEnum.FACEBOOK);
 * }
 * </pre>
 */
public class ShareServiceFactory {
    private static final String LOG_TAG = "ShareServiceFactory";

    /**
     * Provides an instance of IShare
     *
     * @param shareService The Share service enum type
     * @return An instance of IShare, null if the default share could not be created
     */
    public IShare create(Activity activity, ShareServiceEnum shareService) {
        // Stays null only if building the DefaultShare itself fails; a failure after that returns
        // the DefaultShare built so far.
        IShare iShare = null;

        // If ALL is given, we returns the defaultShare.
        if (shareService == ShareServiceEnum.ALL) {
            // ALL shares through every app, so no service is added.
            iShare = new DefaultShare(activity);
        } else {
            try {
                // We build a defaultShare
                iShare = new DefaultShare(activity);
                // We add the asked shareService
                ((DefaultShare) iShare).addShareService(shareService);

                // The iShare is override when a specific class is given
                Class<?> clazz;
                try {
                    // Services without a class path keep the DefaultShare set up for their
                    // package.
                    if (!TextUtils.isEmpty(shareService.getClassPath())) {
                        clazz = Class.forName(shareService.getClassPath());

                        // creating instances based on class object (reflection)
                        Constructor<?> constructor;
                        // The specific class needs a constructor that takes a Context; if none
                        // exists, the exception is logged and the DefaultShare is returned.
                        constructor = clazz.getDeclaredConstructor(Context.class);
                        iShare = (IShare) constructor.newInstance(activity);
                    }
                } catch (final ClassNotFoundException e) {
                    // No specific class used, we keep the defaultShare which configured
                }
            } catch (final Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }

        return iShare;
    }

    /**
     * The package name is matched against installed apps and used to open the store page; the
     * class path names an optional specific share class loaded by reflection.
     */
    public enum ShareServiceEnum {
        GMAIL("com.google.android.gm", null, "Gmail"),
        FACEBOOK("com.facebook.katana", "com.ralvavan.utils.share.facebook", "Facebook"),
        TWITTER("com.twitter.android", null, "Twitter"),
        PINTEREST("com.pinterest.android", "com.ralvavan.utils.share.pinterest", "Pinterest"),
        GOOGLE_PLUS("com.google.android.apps.plus", "com.ralvavan.utils.share.googleplus", "Google+"),
        /**
         * Its package name is null, so ALL must never reach the package matching in DefaultShare.
         */
        ALL(null, null, "Application Store");

        private String _packageName;
        private String _displayName;
        private String _classPath;

        ShareServiceEnum(String packageName, String classPath, String displayName) {
            _packageName = packageName;
            _displayName = displayName;
            setClassPath(classPath);
        }

        public String getClassPath() {
            return _classPath;
        }

        public String getDisplayName() {
            return _displayName;
        }

        public String getPackageName() {
            return _packageName;
        }

        /**
         * These setters change the shared enum constant for the whole process.
         */
        public void setClassPath(String _classPath) {
            this._classPath = _classPath;
        }

        public void setDisplayName(String _displayName) {
            this._displayName = _displayName;
        }

        public void setPackageName(String _packageName) {
            this._packageName = _packageName;
        }
    }
}
