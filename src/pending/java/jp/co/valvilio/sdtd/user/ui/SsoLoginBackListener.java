/*
 * Click listener that forwards the clicked view to the SSO login activity's onClickBack. It holds
 * only the activity.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.view.View;

final class SsoLoginBackListener implements View.OnClickListener {

  private final SsoLoginActivity activity;

  private SsoLoginBackListener(SsoLoginActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(SsoLoginActivity activity) {
    return new SsoLoginBackListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onClickBack(v);
  }
}
