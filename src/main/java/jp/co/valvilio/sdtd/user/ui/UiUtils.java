/*
 * Static helpers for the login screens: starting an activity so that a missing handler gives a
 * logged error and a short toast instead of a crash, building a Play services credentials client
 * bound to an activity, and wrapping URI text in a view intent.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

import login.StringIds;

final class UiUtils {

  static void startActivitySafely(Context context, Intent intent) {
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.e("UiUtils", "Unable to launch intent: " + e.toString());
      Toast.makeText(context, context.getString(StringIds.activityNotFound), Toast.LENGTH_SHORT).show();
    }
  }

  static GoogleApiClient buildCredentialsClient(FragmentActivity activity, int resId) {
    // Returns null when the Play services check fails, so callers must null-check the client
    // before they use it.
    if (!app.securestore.UiUtils.isPlayServicesAvailable(activity)) {
      return null;
    }
    return new GoogleApiClient.Builder(activity)
        .enableAutoManage(activity, resId, null)
        .addApiIfAvailable(Auth.CREDENTIALS_API)
        .build();
  }

  static Intent buildViewIntent(@Nullable CharSequence uriString) {
    // A null input gives a null intent, and no empty URI is parsed.
    if (uriString == null) {
      return null;
    }
    return new Intent(Intent.ACTION_VIEW, Uri.parse(uriString.toString()));
  }
}
