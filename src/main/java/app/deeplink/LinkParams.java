/*
 * Defines how a deep-link Uri is read: the key names to look up, value extraction, copying an item
 * id into an Intent, host resolution and location paths.
 */
package app.deeplink;

import android.content.Intent;
import android.net.Uri;

public interface LinkParams
{
    boolean putItemIdExtra(Intent intent, Uri uri, String key);

    String extractParam(String key, Uri uri);

    String getTitleKey();

    String getStoreModelKey();

    String getLanguageKey();

    String getReaderKey();

    String getCategoryKey();

    String getLocationTypeKey();

    String getIssueKey();

    String resolveHost(Uri uri);

    String buildPath(int locationType, Uri uri);
}
