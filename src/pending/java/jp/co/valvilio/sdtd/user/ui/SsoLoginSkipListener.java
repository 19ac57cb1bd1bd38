/*
 * Click listener that forwards the clicked view to the SSO login activity's onClickSkip. It holds
 * only the activity.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.view.View;

final class SsoLoginSkipListener implements View.OnClickListener {

  private final SsoLoginActivity activity;

  private SsoLoginSkipListener(SsoLoginActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(SsoLoginActivity activity) {
    return new SsoLoginSkipListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onClickSkip(v);
  }
}
