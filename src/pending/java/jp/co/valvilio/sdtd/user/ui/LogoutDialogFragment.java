/*
 * Confirmation dialog for signing out. A builder puts the optional app name, title and message
 * into the fragment arguments. When the dialog is created, missing values fall back to string
 * resources, and the default message is formatted with the app name or the application's label.
 * The buttons start with null handlers and are rewired on show, so confirming calls logout and
 * cancelling reports a cancelled result to a hosting logout activity.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import account.AccountManager;
import login.StringIds;

@Deprecated
public class LogoutDialogFragment extends AppCompatDialogFragment {
  @Deprecated
  public static class Builder {
    private final Context context;
    private CharSequence appName;
    private CharSequence message;
    private CharSequence title;

    public Builder(Context context) {
      this.context = context;
    }

    /**
     * Only non-null values go into the bundle. A missing key therefore makes onCreateDialog pick
     * its default text.
     */
    public LogoutDialogFragment build() {
      Bundle bundle = new Bundle();
      if (appName != null) {
        bundle.putCharSequence("appName", appName);
      }
      if (title != null) {
        bundle.putCharSequence("title", title);
      }
      if (message != null) {
        bundle.putCharSequence("message", message);
      }
      LogoutDialogFragment dialogFragment = new LogoutDialogFragment();
      dialogFragment.setArguments(bundle);
      return dialogFragment;
    }

    public Builder setAppName(CharSequence appName) {
      this.appName = appName;
      return this;
    }
  }

  final void logout() {
    // Signs out through the account manager with a null argument, then dismisses. Until this runs
    // the alert stays open, because the rewired positive button does not auto-dismiss.
    AccountManager.logout(null);
    this.dismiss();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Only a hosting LogoutActivity is finished with RESULT_CANCELED. In any other host,
    // cancelling sends no result.
    if (getActivity() instanceof LogoutActivity) {
      getActivity().setResult(Activity.RESULT_CANCELED);
      getActivity().finish();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    CharSequence title = getArguments().getCharSequence("title");
    if (title != null) {
      builder.setTitle(title);
    } else {
      builder.setTitle(StringIds.logoutTitle);
    }
    CharSequence message = getArguments().getCharSequence("message");
    if (message != null) {
      builder.setMessage(message);
    } else {
      // For example, with no message and no app name set, the label loaded from the package
      // manager becomes the format argument of logoutMessage.
      CharSequence appName = getArguments().getCharSequence("appName");
      if (appName == null) {
        appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
      }
      message = getString(StringIds.logoutMessage, appName);
      builder.setMessage(message);
    }
    // The null handlers here are replaced by DialogShowListener after show. Back presses and
    // outside touches are both disabled, so the two buttons are the only way to close the dialog.
    AlertDialog alertDialog = builder.setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(StringIds.logoutButton, null)
        .setCancelable(false)
        .create();
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.setOnShowListener(DialogShowListener.create(this, alertDialog));
    return alertDialog;
  }
}
