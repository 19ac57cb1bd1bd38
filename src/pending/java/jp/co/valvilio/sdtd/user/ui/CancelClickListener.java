/*
 * Negative-button handler for the logout dialog. It first runs the fragment's cancel handling,
 * which can finish a hosting logout activity with a cancelled result, and then dismisses the alert
 * itself.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class CancelClickListener implements View.OnClickListener {

  private final LogoutDialogFragment dialog;
  private final AlertDialog alertDialog;

  private CancelClickListener(LogoutDialogFragment dialog, AlertDialog alertDialog) {
    this.dialog = dialog;
    this.alertDialog = alertDialog;
  }

  public static View.OnClickListener create(LogoutDialogFragment dialog, AlertDialog alertDialog) {
    return new CancelClickListener(dialog, alertDialog);
  }

  @Override
  public void onClick(View v) {
    // Cancel handling runs before dismiss. This is needed because the dialog is built
    // non-cancelable, so the framework never calls onCancel on its own.
    dialog.onCancel(alertDialog);
    alertDialog.dismiss();
  }
}
