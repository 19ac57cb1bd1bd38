package com.ralvavan.utils.share;

import android.net.Uri;

/**
 * Shares a text, its title and an image through the apps of the device.
 */
public interface IShare {

    void post(CharSequence text, CharSequence title, String fbText, Uri imagePath, IShareCallback callback);

    /**
     * Told of the outcome of a share.
     */
    interface IShareCallback {
    }
}
