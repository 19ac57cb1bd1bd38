/*
 * Check-change listener that forwards the toggled button and its new checked state to the password
 * login activity's onClickShowPassword. It fires on every change, in either direction.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.widget.CompoundButton;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

  private final PasswordLoginActivity activity;

  private PasswordVisibilityListener(PasswordLoginActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(PasswordLoginActivity activity) {
    return new PasswordVisibilityListener(activity);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    activity.onClickShowPassword(buttonView, isChecked);
  }
}
