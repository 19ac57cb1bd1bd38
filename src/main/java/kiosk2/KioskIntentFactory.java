/*
 * Builds intents for the home, search, library and settings screens and for one issue by id.
 */
package kiosk2;

import android.content.Context;
import android.content.Intent;

public interface KioskIntentFactory
{
    Intent getHomeIntent(Context context);

    Intent getSearchIntent(Context context);

    Intent getLibraryIntent(Context context);

    Intent getSettingsIntent(Context context);

    Intent getIssueIntent(Context context, String issueId);
}
