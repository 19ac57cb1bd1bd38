/*
 * Click listener that passes the clicked view to the password login activity's onClickLogin. It
 * keeps only the activity reference.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.view.View;

final class PasswordLoginViewListener implements View.OnClickListener {

  private final PasswordLoginActivity activity;

  private PasswordLoginViewListener(PasswordLoginActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(PasswordLoginActivity activity) {
    return new PasswordLoginViewListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onClickLogin(v);
  }
}
