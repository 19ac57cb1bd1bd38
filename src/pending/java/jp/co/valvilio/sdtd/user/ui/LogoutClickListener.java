/*
 * Positive-button handler for the logout dialog. A click calls the fragment's logout, which signs
 * out and then dismisses the dialog.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener {

  private final LogoutDialogFragment dialog;

  private LogoutClickListener(LogoutDialogFragment dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(LogoutDialogFragment dialog) {
    return new LogoutClickListener(dialog);
  }

  @Override
  public void onClick(View v) {
    dialog.logout();
  }
}
