/*
 * Click listener that passes both the wrapped listener and the clicked view to the password login
 * activity's onClickForwarding. It never calls the wrapped listener itself.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.view.View;

final class ForwardingClickListener implements View.OnClickListener {

  private final View.OnClickListener listener;
  private final PasswordLoginActivity activity;

  private ForwardingClickListener(PasswordLoginActivity activity, View.OnClickListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  public static View.OnClickListener create(PasswordLoginActivity activity, View.OnClickListener listener) {
    return new ForwardingClickListener(activity, listener);
  }

  @Override
  public void onClick(View view) {
    activity.onClickForwarding(listener, view);
  }
}
