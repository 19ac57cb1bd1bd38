/*
 * Sets up the logout dialog's two buttons once the alert is on screen. Positive triggers logout,
 * and negative runs cancel handling and then dismisses.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

final class DialogShowListener implements DialogInterface.OnShowListener {

  private final LogoutDialogFragment dialog;
  private final AlertDialog alertDialog;

  private DialogShowListener(LogoutDialogFragment dialog, AlertDialog alertDialog) {
    this.dialog = dialog;
    this.alertDialog = alertDialog;
  }

  public static DialogInterface.OnShowListener create(LogoutDialogFragment dialog, AlertDialog alertDialog) {
    return new DialogShowListener(dialog, alertDialog);
  }

  @Override
  public void onShow(DialogInterface d) {
    // getButton returns the buttons only after the dialog is shown. Setting a click listener
    // directly on a button replaces the alert's automatic dismiss, so each handler decides when
    // the dialog closes.
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(LogoutClickListener.create(dialog));
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        .setOnClickListener(CancelClickListener.create(dialog, alertDialog));
  }
}
