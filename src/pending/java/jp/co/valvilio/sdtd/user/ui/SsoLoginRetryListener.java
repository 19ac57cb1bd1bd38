/*
 * Click listener that passes the clicked view to the SSO login activity's onClickRetry. It keeps
 * no state besides the activity.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.view.View;

final class SsoLoginRetryListener implements View.OnClickListener {

  private final SsoLoginActivity activity;

  private SsoLoginRetryListener(SsoLoginActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(SsoLoginActivity activity) {
    return new SsoLoginRetryListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onClickRetry(v);
  }
}
