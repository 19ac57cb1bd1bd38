/*
 * Reports settings storage: stored settings by domain key, or a failure with domain, error and
 * download-request flag.
 */
package kiosk.service.listener;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback for settings related requests
 *
 */

public interface SettingsListener {

    void onKeyStored(String domainKey, String settings);

    void onSettingFailed(String domain, ConnectionError error, boolean isDownloadRequest);

}
